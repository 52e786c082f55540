package max;

import java.io.Serializable;

/**
 * A phone contact matched to a number: its name, the number, and the contact's id and lookup key
 * in the contacts provider (null when the number matches no phone contact).
 */
public class ContactDetails implements Serializable {
    public final String displayName;
    public final String number;
    public final Long contactId;
    public final String lookupKey;
    /** The label of the matched number (such as "Work"); null when it has none. */
    public String numberLabel;

    public ContactDetails(String displayName, String number, Long contactId) {
        this(displayName, number, contactId, null);
    }

    public ContactDetails(String displayName, String number, Long contactId, String lookupKey) {
        this.displayName = displayName;
        this.number = number;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
    }
}
