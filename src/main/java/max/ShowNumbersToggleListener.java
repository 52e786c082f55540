package max;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.cysadex.common.frontend.TextAndCheckboxView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/** Toggles the "only show contacts with numbers" setting of the account on tap. */
public final class ShowNumbersToggleListener implements View.OnClickListener {
    public final ContactsSettingsFragment owner;

    public ShowNumbersToggleListener(ContactsSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        TextAndCheckboxView settingsView = owner.requireView().findViewById(R.id.only_show_contacts_with_numbers);
        settingsView.toggle();
        boolean checked = settingsView.isChecked();
        ContentValues values = new ContentValues(1);
        // Stored as 1 or 0, like the account's other boolean settings.
        values.put("only_show_contacts_with_numbers", checked ? 1 : 0);
        // Set up only once the service is connected, so appService is present here.
        owner.appService.updateMailboxValues(values);
        // Contacts lists reload on a display options change.
        BroadcastSender.getInstance(owner.requireContext()).sendBroadcast(
                new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_DISPLAY_OPTIONS_CHANGED"));
    }
}
