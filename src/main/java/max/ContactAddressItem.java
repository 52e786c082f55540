package max;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * One data row of a contact (phone number, email, chat address ...): its MIME type, type and label,
 * value, primary flag and whether the app uses it as the contact's default of its kind.
 */
public final class ContactAddressItem {
    public final String mimeType;
    /** The row's type column, e.g. Phone.TYPE_WORK (3). */
    public final int type;
    public final String label;
    public final String value;
    public final boolean isPrimary;
    public final Long rawContactId;
    public final String sortKey;
    public boolean isDefault;

    public ContactAddressItem(String mimeType, int type, String label, String value, boolean isPrimary,
                              Long rawContactId, String sortKey, boolean isDefault) {
        this.mimeType = mimeType;
        this.type = type;
        this.label = label;
        this.value = value;
        this.isPrimary = isPrimary;
        this.rawContactId = rawContactId;
        this.sortKey = sortKey;
        this.isDefault = isDefault;
    }

    public String getValue() {
        return value;
    }

    public int getTypeId() {
        return type;
    }

    public String sortKey() {
        return sortKey;
    }

    /** The provider's label for this row's type; a custom type shows its own label. */
    public String getTypeLabel(ContactUtils typeLabels) {
        Resources resources = typeLabels.context.getResources();
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return Phone.getTypeLabel(resources, type, label).toString();
        }
        if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return Email.getTypeLabel(resources, type, label).toString();
        }
        return label != null ? label : "";
    }

    @Override
    public String toString() {
        return "ContactAddressItem(mimeType=" + mimeType + ", type=" + type + ", primary=" + isPrimary
                + ", default=" + isDefault + ", rawContactId=" + rawContactId + ")";
    }
}
