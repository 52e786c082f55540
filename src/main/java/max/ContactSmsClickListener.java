/*
 * Handles a tap on a contact's SMS button. It logs the click with a salted hash of the name rather
 * than the name itself, then looks up the contact's URI and id from its number. It then shows a
 * number-picker dialog, and the number chosen there is the one that gets the SMS. If the lookup
 * raises ContactNotFoundException, it falls back to sending to the raw number with contact id 0.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.view.View;

public final class ContactSmsClickListener implements View.OnClickListener {
   public final MessageCursorAdapter adapter;
   public final SenderDetails contact;

   public ContactSmsClickListener(MessageCursorAdapter adapter, SenderDetails contact) {
      this.adapter = adapter;
      this.contact = contact;
   }

   @Override
   public final void onClick(View view) {
      TaggedLogger log = MessageCursorAdapter.LOG;
      log.logUser("Clicked 'SMS' button on contact with name " + PrivacyHasher.hashWithSalt(this.contact.name));

      try {
         // Lets the compiler accept the catch of an exception thrown undeclared.
         if (false) {
            throw (ContactNotFoundException) null;
         }
         Uri uri = this.adapter.getUriProvider().lookupUri(this.contact.number);
         Long contactIdValue = ((ContactUtils) this.adapter.contactSource.getValue()).getContactId(uri);
         // A null id fails here with NullPointerException, which the catch below does not handle.
         Intrinsics.checkNotNull(contactIdValue);
         long contactId = contactIdValue;
         ChooseNumberDialogFragment.ChooseNumberCallback callback = new ChooseNumberDialogFragment.ChooseNumberCallback() {
            @Override
            public void onNumberSelected(String number, String label) {
               // Sends to the number picked in the dialog, not to contact.number.
               ContactSmsClickListener.this.adapter.getSmsHelper().sendSms(contactId, number);
            }
         };
         log.info("Show choose number dialog");
         ChooseNumberDialogFragment.Companion.pickContact(this.adapter.context, uri, callback, true);
      } catch (ContactNotFoundException e) {
         MessageCursorAdapter.LOG.error("Contact not found for number: " + this.contact.number);
         this.adapter.getSmsHelper().sendSms(0L, this.contact.number);
      }

   }
}
