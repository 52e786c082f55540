/*
 * Callback for the choose-number dialog: when a number is selected, it passes the number and its
 * account unchanged to the host ContactNumberPickerFragment through returnChosenNumber.
 */
package max;

public final class ContactsPickListener extends ChooseNumberDialogFragment.ChooseNumberCallback {
    public final ContactNumberPickerFragment host;

    @Override
    public void onNumberSelected(String number, String account) {
        ContactNumberPickerFragment contactNumberPickerFragment = this.host;
        TaggedLogger log = ContactNumberPickerFragment.Companion.getLOG();
        contactNumberPickerFragment.returnChosenNumber(number, account);
    }

    public ContactsPickListener(ContactNumberPickerFragment host) {
        this.host = host;
    }
}
