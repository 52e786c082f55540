package max;
import org.koin.core.parameter.DefinitionParametersKt;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.koin.java.KoinJavaComponent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public class TextLinkUtils {
    public static final TaggedLogger LOG = new TaggedLogger(TextLinkUtils.class);
    public static final PhoneNumberFormatter PHONE_UTIL = KoinJavaComponent.get(PhoneNumberFormatter.class);

    /**
     * Make the phone numbers in the text of the given TextView clickable.<br/>
     * <br/>
     * Tapping a phone number shows a popup menu for that number. Web URLs, e-mail
     * addresses and map addresses are linkified as well.
     *
     * @param context  Context containing the TextView
     * @param textView TextView to linkify
     */
    public static void linkify(final Context context, final TextView textView) {
        // The touch listener is installed only when the context is a ContextMenuTrackingView;
        // other contexts get spans and links without it.
        if (context instanceof ContextMenuTrackingView) {
            textView.setOnTouchListener(
              new LinkTouchListener
              (
                context
              )
            );
        }

        CharSequence text = textView.getText();
        // The text is copied into a SpannableString so spans can be attached. The TextView shows
        // none of them until setText below.
        SpannableString spannable = new SpannableString(text);

        // "IN" is the region assumed for numbers written without a country code. POSSIBLE leniency
        // also accepts numbers that only look plausible. Long.MAX_VALUE puts no practical cap on
        // match attempts.
        java.util.Iterator<PhoneNumberMatch> matcher = PHONE_UTIL.phoneNumberUtil.findNumbers(
          text,
          "IN",
          PhoneNumberUtil.Leniency.POSSIBLE,
          Long.MAX_VALUE).iterator();
        while (matcher.hasNext()) {
            PhoneNumberMatch phoneNumber = matcher.next();
            // Copied into a final local so the anonymous span can capture it.
            final String finalPhone = phoneNumber.rawString();
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    LOG.logUser("Clicked on link to phone number " + finalPhone);

                    // show throws IllegalStateException when the menu cannot be anchored, instead
                    // of failing silently.
                    KoinJavaComponent.<NumberPopupMenu>get(
                      NumberPopupMenu.class,
                      null,
                      () -> DefinitionParametersKt.parametersOf(
                        context,
                        widget,
                        finalPhone
                      )
                    ).show();
                }
            };

            // INCLUSIVE_INCLUSIVE makes text inserted at either edge of the number join the span.
            spannable.setSpan(
              span,
              phoneNumber.start(),
              phoneNumber.end(),
              Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
        }

        textView.setText(spannable);
        // Without a movement method, ClickableSpans never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // This runs after setText, so it works on the text that already holds the phone spans.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
    }

    /**
     * Apply text colors for the primary and secondary labels in a view.
     *
     * @param enabled Whether the views are enabled
     * @param primary The primary TextView (nullable)
     * @param secondary The secondary TextView (nullable)
     */
    public static void applyTextColors(boolean enabled,
                                       TextView primary,
                                       TextView secondary) {
        // Each view is handled independently, so either one may be null.
        if (primary != null) {
            int primaryColor = enabled ? primary.getContext().getColor(R.color.TEXT_COLOR_PRIMARY) : primary.getContext().getColor(
              R.color.TEXT_COLOR_DISABLED);
            primary.setTextColor(primaryColor);
        }
        if (secondary != null) {
            int secondaryColor = enabled ? secondary.getContext().getColor(R.color.TEXT_COLOR_SECONDARY) : secondary.getContext().getColor(
              R.color.TEXT_COLOR_DISABLED);
            secondary.setTextColor(secondaryColor);
        }
    }

    // Converts Density Independent Pixels to actual Pixels
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This uses the physical horizontal xdpi, not the logical density. DENSITY_DEFAULT is 160,
        // so with xdpi 320, 10 dp becomes round(10 * 2.0) = 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     *
     * Convert a drawable to a bitmap.
     *
     * @param original drawable to convert.
     *
     * @return bitmap or null if conversion failed
     */
    public static Bitmap drawableToBitmap(Drawable original) {
        Bitmap bitmap = null;

        // A null drawable yields null, as a failed conversion does.
        if (original == null) {
            return bitmap;
        }

        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no intrinsic size,
        // which lands in the catch below.
        try {
            // Note: createBitmap can throw an IllegalArgumentException if the
            // drawable can't be converted to a bitmap. If this happens, we'll return null.
            bitmap = Bitmap.createBitmap(
              original.getIntrinsicWidth(),
              original.getIntrinsicHeight(),
              Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            // Bounds must match the bitmap before drawing, or the drawable paints into whatever
            // bounds it had.
            original.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            original.draw(canvas);
        } catch (IllegalArgumentException e) {
            bitmap = null;
        }

        return bitmap;
    }
}
