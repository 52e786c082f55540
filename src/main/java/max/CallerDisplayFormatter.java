/*
 * Works out the primary caller name and a secondary detail line for a call screen. Contact matches
 * come first, then text supplied by the network, then the formatted number, and last a localized
 * unknown-contact string. The secondary detail goes into the given TextView with a text-to-speech
 * description. When the detail is empty, the view is hidden. The caller gets back the primary name
 * to show.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Arrays;
import java.util.List;

public final class CallerDisplayFormatter {
   /**
    * Returns the name to show for a caller and fills in the number detail view, hiding it when there is no detail.
    */
   public static final String bindCallerDisplay(Context context, ContactRepository contactDisplayUtils, PhoneNumberFormatter phoneNumbers, List<ContactDetails> matchingNames, String number, String textFromNetwork, TextView numberDetailView) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(contactDisplayUtils, "contactDisplayUtils");
      Intrinsics.checkNotNullParameter(phoneNumbers, "phoneNumbers");
      Intrinsics.checkNotNullParameter(matchingNames, "matchingNames");
      Intrinsics.checkNotNullParameter(numberDetailView, "numberDetailView");
      String name = null;
      // With contact matches, any network text is replaced by the contacts' display name, and the
      // first match's label becomes the detail.
      if(!matchingNames.isEmpty()) {
         textFromNetwork = contactDisplayUtils.getDisplayName(matchingNames);
         name = matchingNames.get(0).numberLabel;
         // With no number, the detail stays as the bare label, which may be null or empty and so
         // hide the view.
         boolean numberEmpty = number == null || number.length() == 0;
         if(!numberEmpty) {
            boolean hasLabel;
            if(name != null && name.length() > 0) {
               hasLabel = true;
            } else {
               hasLabel = false;
            }

            if(hasLabel) {
               String format = context.getString(R.string.call_number_format);
               Intrinsics.checkNotNullExpressionValue(format, "context.getString(R.string.call_number_format)");
               // The number goes through formatForDisplay before being combined with the label in
               // the localized call_number_format string.
               Object[] formatArgs = new Object[]{phoneNumbers.formatForDisplay(number), name};
               name = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
               Intrinsics.checkNotNullExpressionValue(name, "java.lang.String.format(format, *args)");
            } else {
               name = phoneNumbers.formatForDisplay(number);
            }
         }
      } else if(textFromNetwork == null || textFromNetwork.length() == 0) {
         if(number != null && number.length() != 0) {
            textFromNetwork = phoneNumbers.formatForDisplay(number);
         } else {
            textFromNetwork = context.getString(R.string.unknown_contact);
         }
      } else if(number != null && number.length() != 0) {
         String formattedNumber = phoneNumbers.formatForDisplay(number);
         // Network text is present here. The formatted number is shown as the detail only when it
         // differs, so the same text never appears twice.
         if(!Intrinsics.areEqual(formattedNumber, textFromNetwork)) {
            name = formattedNumber;
         }
      }

      boolean detailEmpty;
      if(name != null && name.length() != 0) {
         detailEmpty = false;
      } else {
         detailEmpty = true;
      }

      if(detailEmpty) {
         // 8 is View.GONE, so the hidden view also takes no layout space.
         numberDetailView.setVisibility(8);
      } else {
         numberDetailView.setText(name);
         // A TTS span lets screen readers read the detail as a phone number rather than as one
         // long figure.
         CharSequence phoneNumberSpannable = PhoneNumberUtils.createTtsSpannable(name);
         numberDetailView.setContentDescription(phoneNumberSpannable);
         numberDetailView.setVisibility(0);
      }

      return textFromNetwork;
   }
}
