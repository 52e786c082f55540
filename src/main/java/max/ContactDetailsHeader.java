package max;

/** A header row of the contact details list, above the details of one kind. */
public final class ContactDetailsHeader {
    public final String title;

    public ContactDetailsHeader(String title) {
        this.title = title;
    }
}
