package max;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.view.View;

public final class ContactSmsClickListener implements View.OnClickListener {
   public final MessageCursorAdapter adapter;
   public final ContactEntry contact;

   public ContactSmsClickListener(MessageCursorAdapter adapter, ContactEntry contact) {
      this.adapter = adapter;
      this.contact = contact;
   }

   @Override
   public final void onClick(View view) {
      TaggedLogger log = MessageCursorAdapter.log;
      // The name is hashed so the plain contact name never reaches the log.
      log.userAction("Clicked 'SMS' button on contact with name " + PrivacyHasher.hash(this.contact.name));

      try {
         // Lets the compiler accept the catch of an exception thrown undeclared.
         if (false) {
            throw (ContactNotFoundException) null;
         }
         // May throw ContactNotFoundException undeclared. That case is handled by the catch below.
         Uri uri = this.adapter.contactLookup().lookupUri(this.contact.number);
         Long contactIdValue = ((ContactPhotoSource) this.adapter.contactSource.getValue()).getContactId(uri);
         // A null contact id throws here, and that exception is not caught by this handler.
         Intrinsics.checkNotNull(contactIdValue);
         long contactId = contactIdValue;
         ChooseNumberDialogFragment.Callback callback = new ChooseNumberDialogFragment.Callback() {
            @Override
            public void onNumberSelected(String number, String label) {
               // Uses the contact id captured before the dialog and the number the user picked.
               ContactSmsClickListener.this.adapter.smsStarter.start(contactId, number);
            }
         };
         log.info("Show choose number dialog");
         ChooseNumberDialogFragment.Companion.show(this.adapter.fragmentManager, uri, callback, true);
      } catch (ContactNotFoundException e) {
         MessageCursorAdapter.log.error("Contact not found for number: " + this.contact.number);
         // Without a contact, SMS starts straight away with id 0 and the entry's own number,
         // skipping the dialog.
         this.adapter.smsStarter.start(0L, this.contact.number);
      }

   }
}
