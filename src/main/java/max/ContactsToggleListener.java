/*
 * Click handler for the contacts screen toggle: it syncs the button's enabled state with the
 * settings, flips the switch, applies the new switch state, then refreshes the screen.
 */
package max;

import android.view.View;

public class ContactsToggleListener implements View.OnClickListener {
    public final ContactsScreen owner;

    public ContactsToggleListener(final ContactsScreen contactsScreen) {
        this.owner = contactsScreen;
    }

    @Override
    public void onClick(final View v) {
        this.owner.toggleButton.setEnabled(this.owner.settings.isEnabled());
        this.owner.toggleSwitch.toggle();
        this.owner.updateToggle(this.owner.toggleSwitch);
        this.owner.refresh();
    }
}
