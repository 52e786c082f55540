/*
 * Dialog click handler that turns the tapped row into one ContactAction. It runs that action with
 * the adapter's activity, SMS, email and call helpers, the chosen address item, and the adapter's
 * contact id and type labels.
 */
package max;

import android.content.DialogInterface;

import java.util.List;

/** Performs the option chosen in a detail's options dialog; row i is choices.get(i). */
public final class ContactOptionClickListener implements DialogInterface.OnClickListener {
    public final ContactDetailsAdapter adapter;
    public final List<ContactDetailsAdapter.ContactAction> choices;
    public final ContactAddressItem contact;

    public ContactOptionClickListener(ContactDetailsAdapter adapter, List<ContactDetailsAdapter.ContactAction> choices,
                                      ContactAddressItem contact) {
        this.adapter = adapter;
        this.choices = choices;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog rows must be in the same order as choices. A which outside its bounds throws
        // IndexOutOfBoundsException.
        choices.get(which).perform(adapter.activity, adapter.smsHelper, adapter.emailHelper, adapter.callRouter,
                contact, adapter.contactId, adapter.typeLabels);
    }
}
