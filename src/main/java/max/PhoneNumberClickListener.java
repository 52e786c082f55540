/*
 * Click handler tied to one phone number. On click it passes that number to the owning
 * ContactDetailsAdapter's call handler.
 */
package max;

import android.view.View;

public final class PhoneNumberClickListener implements android.view.View.OnClickListener {
    public final String phoneNumber;
    public final ContactDetailsAdapter owner;

    public PhoneNumberClickListener(ContactDetailsAdapter contactDetailsAdapter, String phoneNumber) {
        this.owner = contactDetailsAdapter;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(View view) {
        ContactDetailsAdapter owner = this.owner;
        String phoneNumber = this.phoneNumber;
        owner.callHandler.onNumberClicked(phoneNumber);
    }
}
