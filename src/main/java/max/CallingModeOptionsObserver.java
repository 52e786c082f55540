/*
 * Refreshes the calling-mode advanced options screen each time an observed value arrives. The
 * emitted calling mode and outgoing type are pushed into the activity, and then the toolbar title,
 * the description text and the checked radio button are worked out from them. The description and
 * the radio choice both switch on the outgoing type's ordinal, and ordinals 1 and 2 share a
 * branch. A null type, or an ordinal above 4, gives an empty description and checks no button
 * here.
 */
package max;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity;

/**
 * A raw Observer: onChanged casts each value to CallingModeAndOutgoingType, so any other value
 * type fails with a ClassCastException at the cast.
 */
public final class CallingModeOptionsObserver<T> implements Observer {
    public final CallingModeAdvancedOptionsActivity activity;

    public CallingModeOptionsObserver(CallingModeAdvancedOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        CharSequence text;
        CallingModeViewModel.CallingModeAndOutgoingType callingModeAndOutgoingType = (CallingModeViewModel.CallingModeAndOutgoingType) obj;
        // Both setters run before any getter below is read, so everything later in this method
        // depends on this order.
        this.activity.setOutgoingTypeField(callingModeAndOutgoingType.getOutgoingType());
        this.activity.setSettingsState(callingModeAndOutgoingType.getCallingMode());
        CallingModeCosOption callingModeCosOption = this.activity.getSettingsState();
        // The title is replaced only when a settings state exists and is callback-only. Otherwise
        // the toolbar keeps its current title, and a missing toolbar view is skipped.
        if (callingModeCosOption != null && callingModeCosOption.getCallbackOnly()) {
            MaxToolbar maxToolbar = (MaxToolbar) this.activity.findViewById(R.id.callingModeAdvancedOptionsToolbar);
            if (maxToolbar != null) {
                maxToolbar.setTitle(this.activity.getString(R.string.calling_mode_title));
            }
        }
        // Runs before the setChecked calls at the end, so those calls have the last word on the
        // button they check.
        this.activity.updateRadioButtons();
        TextView textView = (TextView) this.activity.findViewById(R.id.callingModeAdvancedOptionsDescription);
        // Throws if the layout has no description view, before any text is set.
        Intrinsics.checkNotNullExpressionValue(textView, "callingModeAdvancedOptionsDescription");
        CallMethod outgoingType = this.activity.getOutgoingType();
        if (outgoingType != null) {
            // Texts are chosen by ordinal position, so reordering the CallMethod constants changes
            // which text and button each type gets.
            switch (outgoingType.ordinal()) {
                case 0:
                    text = this.activity.getString(R.string.calling_mode_advanced_options_default);
                    break;
                case 1:
                case 2:
                    // If the state is VoIP-only or callback-only, the open-in-dialer text replaces
                    // the default. For example, voipOnly false and callbackOnly true gives
                    // open-in-dialer.
                    if (!this.activity.getSettingsState().getVoipOnly() && !this.activity.getSettingsState().getCallbackOnly()) {
                        text = this.activity.getString(R.string.calling_mode_advanced_options_default);
                        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.calli\u2026advanced_options_default)");
                    } else {
                        text = this.activity.getString(R.string.calling_mode_advanced_options_open_in_dialer);
                        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.calli\u2026d_options_open_in_dialer)");
                    }
                    break;
                // Shows only the learn-more text built by the activity, with no description in
                // front of it.
                case 3:
                    text = this.activity.buildLearnMoreText();
                    break;
                case 4:
                    CallingModeAdvancedOptionsActivity callingModeAdvancedOptionsActivity = this.activity;
                    CallingModeCosOption callingModeCosOption2 = callingModeAdvancedOptionsActivity.getSettingsState();
                    // A non-null state without callback support gets only the plain
                    // ask-no-callback text. A null state falls through to the combined text below.
                    if (callingModeCosOption2 != null && !callingModeCosOption2.getSupportsCallback()) {
                        String text2 = callingModeAdvancedOptionsActivity.getString(R.string.calling_mode_advanced_options_ask_no_callback);
                        Intrinsics.checkNotNullExpressionValue(text2, "getString(R.string.calli\u2026_options_ask_no_callback)");
                        text = SpannableString.valueOf(text2);
                        Intrinsics.checkNotNullExpressionValue(text, "SpannableString.valueOf(this)");
                        break;
                    }
                    // Formats the ask string with the ask-no-callback string and a literal double
                    // line break as arguments. The markup is then parsed by HtmlUtils.fromHtml
                    // before the learn-more text is appended.
                    String string = callingModeAdvancedOptionsActivity.getString(R.string.calling_mode_advanced_options_ask,
                            callingModeAdvancedOptionsActivity.getString(R.string.calling_mode_advanced_options_ask_no_callback), "<br/><br/>");
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026                newLines)");
                    CharSequence concat = TextUtils.concat(HtmlUtils.fromHtml(string), callingModeAdvancedOptionsActivity.buildLearnMoreText());
                    Intrinsics.checkNotNullExpressionValue(concat, "TextUtils.concat(fromHtm\u2026tedCallbackDescription())");
                    text = SpannableString.valueOf(concat);
                    Intrinsics.checkNotNullExpressionValue(text, "SpannableString.valueOf(this)");
                    break;
                // Ordinals above 4, like a null type, clear the description to empty text.
                default:
                    text = "";
                    break;
            }
        } else {
            text = "";
        }
        textView.setText(text);
        // The outgoing type is read again and mapped by the same ordinals to one radio button.
        // Ordinals 1 and 2 both check the mobile button.
        CallMethod callMethod = this.activity.getOutgoingType();
        if (callMethod != null) {
            switch (callMethod.ordinal()) {
                case 0:
                    AppCompatRadioButton appCompatRadioButton = (AppCompatRadioButton) this.activity.findViewById(R.id.callingModeAdvancedOptionsVoip);
                    Intrinsics.checkNotNullExpressionValue(appCompatRadioButton, "callingModeAdvancedOptionsVoip");
                    appCompatRadioButton.setChecked(true);
                    return;
                case 1:
                case 2:
                    AppCompatRadioButton appCompatRadioButton2 = (AppCompatRadioButton) this.activity.findViewById(R.id.callingModeAdvancedOptionsMobile);
                    Intrinsics.checkNotNullExpressionValue(appCompatRadioButton2, "callingModeAdvancedOptionsMobile");
                    appCompatRadioButton2.setChecked(true);
                    return;
                case 3:
                    AppCompatRadioButton appCompatRadioButton3 = (AppCompatRadioButton) this.activity.findViewById(R.id.callingModeAdvancedOptionsCallback);
                    Intrinsics.checkNotNullExpressionValue(appCompatRadioButton3, "callingModeAdvancedOptionsCallback");
                    appCompatRadioButton3.setChecked(true);
                    return;
                case 4:
                    AppCompatRadioButton appCompatRadioButton4 = (AppCompatRadioButton) this.activity.findViewById(R.id.callingModeAdvancedOptionsAsk);
                    Intrinsics.checkNotNullExpressionValue(appCompatRadioButton4, "callingModeAdvancedOptionsAsk");
                    appCompatRadioButton4.setChecked(true);
                    return;
                // Unknown ordinals and a null type return without checking any button here.
                default:
                    return;
            }
        }
    }
}
