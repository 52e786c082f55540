/*
 * Menu item click handler that asks the edit screen to validate and save the contact, passing
 * false, whichever item was clicked.
 */
package max;

import android.view.MenuItem;

import com.cysadex.contacts.frontend.ContactEditActivity;

public final class ContactEditMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final ContactEditActivity activity;

    public ContactEditMenuClickListener(ContactEditActivity contactEditActivity) {
        this.activity = contactEditActivity;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ContactEditActivity contactEditActivity = this.activity;
        TaggedLogger taggedLogger = ContactEditActivity.log;
        contactEditActivity.validateAndSave(false);
        // Returning true reports the click as handled, so the menu does not pass it on.
        return true;
    }
}
