package max;

import android.view.View;

/** A long press on a phone number (or another detail) opens its options dialog. */
public class PhoneLongClickListener implements View.OnLongClickListener {
    public final ContactDetailsAdapter adapter;
    public final String value;
    public final ContactAddressItem contact;

    public PhoneLongClickListener(ContactDetailsAdapter adapter, String value, ContactAddressItem contact) {
        this.adapter = adapter;
        this.value = value;
        this.contact = contact;
    }

    @Override
    public boolean onLongClick(View view) {
        ContactDetailsAdapter.LOG.logUserAll("Long pressed detail ", value);
        adapter.showContextMenu(contact);
        return true;
    }
}
