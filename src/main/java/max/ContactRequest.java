package max;

import java.util.ArrayList;

import max.SyncContacts.Contact;

/**
 * A contacts request for the server: the JSON body to post and the contacts it carries, which
 * are marked clean once it has been sent.
 */
public abstract class ContactRequest {
    public abstract String getBody();

    public abstract ArrayList<Contact> getContacts();
}
