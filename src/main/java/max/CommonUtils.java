/*
 * Static helpers that shorten repeated code: string and builder concatenation, logging through
 * TaggedLogger, small Android UI and resource calls, shortcuts for cursors, collections and
 * bundles, metric events, Koin wiring, protobuf writes, and escaping for a saved phone list. No
 * method keeps state between calls, and only writeLengthPrefixedTagTink calls another method here.
 * Many helpers mutate the caller's StringBuilder, map, list or editor and return something else,
 * so callers keep using the object they passed in. Arguments are null-checked only through the
 * Kotlin Intrinsics calls, which throw with the supplied message.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.MonitorLogService;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.sip.server.ISIPCallAPI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.module.Module;
import org.koin.core.module.ModuleKt;

import org.xmlpull.v1.XmlPullParser;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmPhoneNumberUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.widget.WaitingDialog;
import us.zoom.androidlib.widget.ZMAlertDialog;

public class CommonUtils {

    // ========== Group 1: Simple concatenation ==========
    public static String concat(String a, String b) { return a + b; }
    /**
     * String concatenation turns null into the text "null", so joinThree(null, "a", "b") gives
     * "nullab".
     */
    public static String joinThree(String a, String b, String c) { return a + b + c; }
    // Unlike joinThree, a null first argument throws here.
    public static String joinThreeWithBuilder(String a, String b, String c) { return new StringBuilder(a).append(b).append(c).toString(); }
    public static String concatFive(String a, String b, String c, String d, String e) { return a + b + c + d + e; }
    public static String concatInt(String s, int n) { return s + n; }
    public static String concatLong(String s, long n) { return s + n; }
    /**
     * The char is appended as a character, not as its code, so ("a", 'b', "c") gives "abc".
     */
    public static String concatChar(String s, char c, String e) { return s + c + e; }
    public static String concatUri(String s, Uri u) { return s + u; }
    public static String concatType(String s, Type t) { return s + t; }
    public static String concatFragment(String s, Fragment f, String e) { return s + f + e; }
    public static String concatIntString(String s, int i, String x) { return s + i + x; }
    /**
     * Evaluation runs left to right from a String, so the ints are appended as text and never
     * added: ("a", 1, "b", 2) gives "a1b2".
     */
    public static String concatIntStringInt(String s, int i1, String x, int i2) { return s + i1 + x + i2; }

    // ========== Group 2: StringBuilder append and logging ==========
    public static void appendAndLog(StringBuilder sb, String s, TaggedLogger log) {
        // The builder keeps the appended text, so calling this repeatedly on one builder logs the
        // whole growing message each time.
        sb.append(s); log.info(sb.toString());
    }
    public static void appendThreeTo(StringBuilder sb, String a, String b, String c) {
        sb.append(a); sb.append(b); sb.append(c);
    }
    public static void appendFourTo(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a); sb.append(b); sb.append(c); sb.append(d);
    }
    /**
     * Appends the Kotlin class object of op's runtime class; op must be non-null, since getClass
     * is called on it.
     */
    public static String appendClassName(Object op, StringBuilder sb) {
        sb.append(Reflection.getOrCreateKotlinClass(op.getClass())); return sb.toString();
    }
    /**
     * As in appendClassName, the runtime class of type is appended, not type itself.
     */
    public static String appendTypeName(Object type, StringBuilder sb) {
        sb.append(Reflection.getOrCreateKotlinClass(type.getClass())); return sb.toString();
    }
    public static String appendExceptionLabel(RecyclerView view, StringBuilder sb) {
        // Starts with a space and appends the view, its adapter, its layout manager and its
        // context; a missing adapter or layout manager appears as "null".
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext()); return sb.toString();
    }
    public static String appendClassFullName(Class<?> cls, StringBuilder sb) {
        sb.append(cls.getName()); return sb.toString();
    }
    public static String appendClassFullNameAnd(Class<?> cls, StringBuilder sb, String colon) {
        sb.append(cls.getName()); sb.append(colon); return sb.toString();
    }
    public static String appendClassSimpleNames(Class<?> cls, StringBuilder sb, String arrow, String name) {
        // The simple name is appended twice, around arrow, and name follows. With class Foo, " ->
        // " and "x", this gives "Foo -> Foox".
        sb.append(cls.getSimpleName()); sb.append(arrow); sb.append(cls.getSimpleName()); sb.append(name); return sb.toString();
    }
    public static String appendWithLabel(Map.Entry<?, ?> sheet, StringBuilder sb, String space) {
        // Appends key, separator and value in that order. Example: key "a", space "=" and value 1
        // give "a=1".
        sb.append(sheet.getKey()); sb.append(space); sb.append(sheet.getValue()); return sb.toString();
    }
    public static void appendMapped(String s, StringBuilder sb, String suffix) {
        // Appends PrivacyHasher.hashWithSalt(s) in place of s, then suffix.
        sb.append(PrivacyHasher.hashWithSalt(s)); sb.append(suffix);
    }
    public static void appendAndLogMapped(String s, StringBuilder sb, TaggedLogger log) {
        // Logs the whole builder after the hashed value is appended, including any text the caller
        // put in it earlier.
        sb.append(PrivacyHasher.hashWithSalt(s)); log.info(sb.toString());
    }
    public static void logConcat(String s, int n, TaggedLogger log) { log.info(s + n); }
    public static void logConcatTwo(String a, String b, TaggedLogger log) { log.info(a + b); }
    public static void logConcatThree(String a, String b, String c, TaggedLogger log) { log.info(a + b + c); }
    public static void logConcatBool(String s, boolean b, TaggedLogger log) { log.info(s + b); }
    public static void logWithLong(String s, long n, TaggedLogger log) { log.info(s + n); }
    public static void sendToList(String s, BiConsumer<String, List<String>> notifier, String key) {
        // Each call makes a new list holding only s, so notifier receives key with a one-element
        // list.
        ArrayList<String> list = new ArrayList<>(); list.add(s); notifier.accept(key, list);
    }
    public static void appendStringCharString(StringBuilder sb, String a, char c, String e) {
        sb.append(a); sb.append(c); sb.append(e);
    }

    // ========== Group 3: StringBuilder helpers ==========
    public static StringBuilder concatToBuilder(String a, String b) { return new StringBuilder().append(a).append(b); }
    public static StringBuilder buildIntMessage(String a, int b, String c) { return new StringBuilder().append(a).append(b).append(c); }
    public static StringBuilder buildLongMessage(String a, Long b, String c, String d, String e) { return new StringBuilder().append(a).append(b).append(c).append(d).append(e); }
    public static StringBuilder buildFive(String a, String b, String c, String d, String e) { return new StringBuilder().append(a).append(b).append(c).append(d).append(e); }
    public static StringBuilder buildThree(String a, String b, String c) { return new StringBuilder().append(a).append(b).append(c); }
    public static StringBuilder buildWithObject(String a, Object op, String b) { return new StringBuilder().append(a).append(op).append(b); }
    public static StringBuilder buildWithType(String a, Object type, String b) { return new StringBuilder().append(a).append(type).append(b); }
    /**
     * Used to build the log lines in BluetoothRouteReceiver; a null argument appends "null".
     */
    public static StringBuilder newStringBuilder(String a) { return new StringBuilder().append(a); }
    public static StringBuilder newStringBuilderChar(char c) { return new StringBuilder().append(c); }
    /**
     * Same appends as newStringBuilder, but the result is a synchronized StringBuffer.
     */
    public static StringBuffer newStringBuffer(String a) { return new StringBuffer().append(a); }
    public static String appendChecked(StringBuilder sb, String s, String msg) { sb.append(s); String r = sb.toString(); Intrinsics.checkNotNullExpressionValue(r, msg); return r; }
    /**
     * The boolean is appended as "true" or "false", followed by s.
     */
    public static String appendBoolString(StringBuilder sb, boolean b, String s) { sb.append(b); sb.append(s); return sb.toString(); }
    public static String appendIntChar(StringBuilder sb, int n, char c) { sb.append(n); sb.append(c); return sb.toString(); }
    public static String appendIntString(StringBuilder sb, int n, String s) { sb.append(n); sb.append(s); return sb.toString(); }
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String msg) { sb.append(parser.getPositionDescription()); sb.append(msg); return sb.toString(); }
    public static String appendTwo(StringBuilder sb, String a, String b) { sb.append(a); sb.append(b); return sb.toString(); }
    public static String appendThree(StringBuilder sb, String a, String b, String c) { sb.append(a); sb.append(b); sb.append(c); return sb.toString(); }
    public static String appendStringChar(StringBuilder sb, String s, char c) { sb.append(s); sb.append(c); return sb.toString(); }
    /**
     * cap only sizes the starting buffer; the result is s followed by n, so (2, "id", 42) gives
     * "id42".
     */
    public static String buildSizedString(int cap, String s, int n) { return new StringBuilder(cap).append(s).append(n).toString(); }

    // ========== Group 4: Numeric ==========
    public static float scaleAndOffset(float v, float a, float b, float c) { return (v - a) * b + c; }
    /**
     * Multiplies before dividing, in int arithmetic. Example: v 7, a 3, b 2 and c 1 give 21 / 2 =
     * 10, plus 1 = 11. A b of 0 throws ArithmeticException.
     */
    public static int scaleIntAndOffset(int v, int a, int b, int c) { return (v * a / b) + c; }
    /**
     * Divides first, so the remainder is lost earlier. Example: v 7, a 3, b 2 and c 1 give 7 / 3 =
     * 2, times 2 = 4, plus 1 = 5. An a of 0 throws ArithmeticException.
     */
    public static int scaleIntDivide(int v, int a, int b, int c) { return (v / a * b) + c; }

    // ========== Group 5: Resources / Context ==========
    public static void showToastFromResources(Resources res, int resId, Context ctx, int duration) {
        // The text comes from res and ctx only shows the toast, so the two may differ.
        Toast.makeText(ctx, res.getString(resId), duration).show();
    }
    public static void showToastFromContext(Context c, int resId, Context ctx, int duration) {
        // The string is resolved through c and the toast is shown through ctx.
        Toast.makeText(ctx, c.getString(resId), duration).show();
    }
    public static View showAndGetView(LinearLayout layout, String msg, int visibility, Activity activity, int viewResId) {
        // Visibility changes before the view lookup, and the returned view is looked up in the
        // activity, not in layout.
        Intrinsics.checkNotNullExpressionValue(layout, msg); layout.setVisibility(visibility); return activity.findViewById(viewResId);
    }
    /**
     * The string from r is added to list, but the returned Resources come from c, not from r.
     */
    public static Resources addStringAndGetResources(Resources r, int resId, ArrayList list, Context c) {
        list.add(r.getString(resId)); return c.getResources();
    }
    public static void showWaitingDialog(int resId, boolean cancelable, FragmentManager manager, String tag) {
        // cancelable is set before show, so it applies from the moment the dialog appears under
        // tag.
        WaitingDialog dialog = WaitingDialog.newInstance(resId);
        dialog.setCancelable(cancelable); dialog.show(manager, tag);
    }

    // ========== Group 6: UI / Dialog / Checks ==========
    public static void showNegativeDialog(ZMAlertDialog.Builder builder, int resId, DialogInterface.OnClickListener listener, boolean flag) {
        // Only the negative button is set here; create runs at once, so anything else must already
        // be on builder.
        Dialog dialog = builder.setNegativeButton(resId, listener).create();
        dialog.setCanceledOnTouchOutside(flag);
        dialog.show();
    }
    /**
     * The type comes from typeOf and is tested with isSupported.
     */
    public static boolean isTypeSupported(Supplier<?> typeOf, Predicate<Object> isSupported) { return isSupported.test(typeOf.get()); }
    /**
     * The Boolean is unboxed on return, so a null from mac fails at the check with msg instead of
     * at the unboxing.
     */
    public static boolean getCheckedValue(IntFunction<Boolean> mac, int blobSize, String msg) {
        Boolean r = mac.apply(blobSize); Intrinsics.checkNotNullExpressionValue(r, msg); return r;
    }

    // ========== Group 7: Cursor ==========
    public static Integer getIntColumn(Cursor c, String column) {
        // getColumnIndex returns -1 for an absent column, so column must be in the cursor's result
        // set; the int is boxed to Integer.
        return c.getInt(c.getColumnIndex(column));
    }
    public static Long getLongColumn(Cursor c, String column) {
        return c.getLong(c.getColumnIndex(column));
    }

    // ========== Group 8: Lists / Maps / Sets ==========
    public static ArrayList putAndCreateList(int key, HashMap map, ArrayList val, int cap, String name) {
        // val is stored under the boxed key, and a separate new list with starting capacity cap is
        // returned holding name.
        map.put(key, val); ArrayList nl = new ArrayList<>(cap); nl.add(name); return nl;
    }
    public static ArrayList addAndCreateList(ArrayList list, String name, int key, HashMap map, ArrayList val, int cap) {
        // Unlike putAndCreateList, name goes into the existing list and the returned list is
        // empty.
        list.add(name); map.put(key, val); return new ArrayList<>(cap);
    }
    public static ArrayList newListOf(String name) {
        ArrayList list = new ArrayList<>(); list.add(name); return list;
    }
    public static void addFourToSet(HashSet set, String a, String b, String c, String d) {
        // A HashSet keeps each value once, so repeated arguments add fewer than four entries.
        set.add(a); set.add(b); set.add(c); set.add(d);
    }
    public static void putEntry(Object key, Object kind, int count, HashMap map, Object mapKey) {
        // Stored under mapKey, not key; key, kind and the boxed count form the Triple, and any
        // earlier entry for mapKey is replaced.
        map.put(mapKey, new Triple<>(key, kind, count));
    }
    public static Object checkAndGet(String s, String msg, int key, HashMap map) {
        // Checks s, not the map result. The lookup uses the boxed key, so it finds only entries
        // stored under Integer keys.
        Intrinsics.checkNotNullExpressionValue(s, msg); return map.get(key);
    }

    // ========== Group 9: SIP / Commands ==========
    public static ISIPCallAPI logAndGetSipApi(String tag, String format, Object[] args) {
        // Logs first, then returns whatever the PTApp singleton gives from getSipCallAPI.
        ZMLog.i(tag, format, args); return PTApp.getInstance().getSipCallAPI();
    }
    public static Object submitAndGet(Long id, Map<String, Long> rateBuffer, String tag, Function0<?> command) {
        // id is recorded under tag before command runs, so the entry stays even if command throws.
        rateBuffer.put(tag, id); return command.invoke();
    }

    // ========== Group 10: Metrics ==========
    public static com.belrozo.videobox.b.a.a_2 createTrackEvent(int type, int subType, int state) {
        return new com.belrozo.videobox.b.a.a_2().a(type, subType, state);
    }
    public static void trackEvent(int type, int subType, int state) {
        MonitorLogService.eventTrack(new com.belrozo.videobox.b.a.a_2().a(type, subType, state).a());
    }
    public static void trackEventWith(com.belrozo.videobox.b.a.a_2 event, int key, String value) {
        MonitorLogService.eventTrack(event.a(key, value).a());
    }

    // ========== Group 11: Dependency injection ==========
    public static void bindAndRun(Module module, BeanDefinition<?> definition, BeanDefinition<?> viewModel) {
        // definition is added to the module's definitions, while viewModel, which may be a
        // different object, is the one flagged as a view model.
        ModuleKt.addDefinition(module.getDefinitions(), definition); org.koin.androidx.viewmodel.dsl.ModuleExtKt.setIsViewModel(viewModel);
    }
    public static Object resolveByClass(Scope scope, String scopeId, DefinitionParameters params, String paramId, Class<?> cls, int index) {
        // scopeId and paramId only name the arguments in the null-check messages; the result is
        // the parameter at index, looked up by the Kotlin class of cls.
        Intrinsics.checkNotNullParameter(scope, scopeId); Intrinsics.checkNotNullParameter(params, paramId);
        return params.elementAt(index, Reflection.getOrCreateKotlinClass(cls));
    }

    // ========== Group 12: SharedPreferences ==========
    public static void removeAllPrefs(SharedPreferences.Editor editor, String k1, String k2, String k3, String k4) {
        // Only stages the removals on the editor; nothing is saved until the caller commits or
        // applies it.
        editor.remove(k1); editor.remove(k2); editor.remove(k3); editor.remove(k4);
    }

    // ========== Group 13: Bundle ==========
    public static Bundle bundleOf(String key, String value) { Bundle b = new Bundle(); b.putString(key, value); return b; }
    public static Bundle bundleOfPairs(String k1, String v1, String k2, String v2) {
        // If k1 equals k2, the second putString overwrites the first, leaving one entry holding
        // v2.
        Bundle b = new Bundle(); b.putString(k1, v1); b.putString(k2, v2); return b;
    }

    // ========== Group 14: File / Columns ==========
    public static boolean fileExists(String path) { return new File(path).exists(); }
    /**
     * value is added to proto, and a new TextColumn built from extra is returned in its place.
     */
    public static TextColumn addAndCreateVd(ColumnTable proto, ColumnDefinition value, String extra) { proto.addColumn(value); return new TextColumn(extra); }
    /**
     * Same shape as addAndCreateVd, but with a TextColumn as the added value.
     */
    public static TextColumn addAndCreateXd(ColumnTable proto, TextColumn value, String extra) { proto.addColumn(value); return new TextColumn(extra); }

    // ========== Group 15: String processing ==========
    public static String getCheckedText(EditText editText, String msg) { Intrinsics.checkNotNullExpressionValue(editText, msg); return editText.getText().toString(); }
    /**
     * trim removes only leading and trailing whitespace, so a field of spaces gives "".
     */
    public static String getTrimmedText(EditText editText) { return editText.getText().toString().trim(); }
    public static String getPhoneNumberText(EditText editText) { return ZmPhoneNumberUtils.getPhoneNumber(editText.getText().toString()); }
    public static boolean isTextEmpty(EditText editText) { return ZmStringUtils.isEmptyOrNull(editText.getText().toString()); }
    /**
     * offset counts back from the end. With size 5, offset 1 gives index 4 (the last element) and
     * offset 2 gives index 3. An offset of 0 or above the size throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List<?> list, int offset) { return list.get(list.size() - offset); }

    // ========== Group 16: Mergers ==========
    public static MessageLite mergeFrom(MessageLite usage, MessageLite metadata) {
        // usage itself is unchanged. Its builder copy takes metadata by protobuf merge rules:
        // singular fields set in metadata replace those of usage, and repeated fields are
        // appended.
        MessageLite.Builder merger = usage.toBuilder(); merger.mergeFrom(metadata); return merger.build();
    }

    // ========== Group 17: Protobuf ==========
    public static void writeLengthPrefixedTag(CodedOutputStream w, int start, int value, int type) throws IOException {
        // The length is the bytes written since start, followed by the tag. With start 10 and
        // total 15 the length is 5.
        w.writeUInt32NoTag(w.getTotalBytesWritten() - start); w.writeTag(value, type);
    }
    /**
     * Performs the same write as writeLengthPrefixedTag under another name.
     */
    public static void writeLengthPrefixedTagTink(CodedOutputStream w, int start, int value, int type) throws IOException {
        writeLengthPrefixedTag(w, start, value, type);
    }

    /**
     * Makes a name or number safe for the saved "name:number|name:number" list: the separators are
     * dropped, since MyPhones.getPhonesArray splits on them without unescaping. Null gives "".
     */
    public static String escape(String value) {
        // Separators are removed rather than escaped, so different inputs can collide: "a:b" and
        // "ab" both give "ab".
        return value == null ? "" : value.replace("|", "").replace(":", "");
    }
}
