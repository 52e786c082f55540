/*
 * Click listener for a phone entry in contact details. It logs the click, disables the clicked
 * view through the activity, builds a call label, places the call through the presenter's
 * callRouter, then sends a "Contact call" analytics event. All of its inputs are captured at
 * construction.
 */
package max;

import org.koin.java.KoinJavaComponent;
import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Objects;

public final class ContactCallClickListener implements View.OnClickListener
{
    public final ContactDetailsAdapter presenter;
    public final String phoneNumber;
    public final String contactType;
    public final ContactAddressItem contact;

    public ContactCallClickListener(final ContactDetailsAdapter presenter, final String phoneNumber, final String contactType, final ContactAddressItem contact) {
        this.presenter = presenter;
        this.phoneNumber = phoneNumber;
        this.contactType = contactType;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        // The fields are copied to locals and the presenter is null-checked first, so a null
        // presenter fails with NullPointerException before anything is logged.
        final ContactDetailsAdapter presenter = this.presenter;
        final String phoneNumber = this.phoneNumber;
        final String contactType = this.contactType;
        final ContactAddressItem contact = this.contact;
        Objects.requireNonNull(presenter);
        ContactDetailsAdapter.LOG.logUserAll("Clicked on phone ", phoneNumber);
        presenter.activity.disableClickedDetailToCall(view);
        String label = presenter.activity.getDisplayName();
        // The label starts as the display name. When contactType is not empty, the label is
        // rebuilt from the contacts_type format with the name and the type, for example a name
        // plus "Mobile".
        if (!TextUtil.isEmpty(contactType)) {
            label = presenter.activity.getString(R.string.contacts_type, new Object[] { label, contactType });
        }
        // The number dialled comes from contact.getValue(); phoneNumber is used only in the log
        // line above.
        presenter.callRouter.makeCall(contact.getValue(), label, presenter.activity.getContactKey(), Tab.CONTACTS.name(), true, null, 0);
        KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("Contact call");
    }
}
