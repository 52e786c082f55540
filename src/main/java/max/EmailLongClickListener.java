package max;

/** A long press on an email address opens its options dialog, as one on a phone number does. */
public final class EmailLongClickListener extends PhoneLongClickListener {
    public EmailLongClickListener(ContactDetailsAdapter adapter, String email, ContactAddressItem contact) {
        super(adapter, email, contact);
    }
}
