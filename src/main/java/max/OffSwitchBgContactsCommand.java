/*
 * Syncs the business group's off-switch contacts through BgContactsSyncer under the command name
 * Msph_BusinessGroup_OffSwitchContacts. parseContacts turns the server's JSON into
 * OffSwitchBgContact entries, getContactType tags them OFF_SWITCH, and toContactUpdate wraps a
 * contact list in a BgSubscriberContactList.
 */
package max;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business group's off-switch contacts. Like BusinessGroupChildrenListSubscriber, but every
 * contact is stored as OFF_SWITCH.
 */
public final class OffSwitchBgContactsCommand extends BgContactsSyncer {
    public static final TaggedLogger LOG = new TaggedLogger(OffSwitchBgContactsCommand.class);

    public final ContactsTableContract.SwitchState subscriptionType = ContactsTableContract.SwitchState.OFF_SWITCH;

    /**
     * Kept here so toContactUpdate can pass on the same context and session the base command
     * received.
     */
    public final CommandContext commandContext;
    public final SiSession session;

    public OffSwitchBgContactsCommand(CommandContext parameters, SiSession siSession) {
        super("Msph_BusinessGroup_OffSwitchContacts", parameters, siSession);
        this.commandContext = parameters;
        this.session = siSession;
    }

    @Override
    public RosterContactList toContactUpdate(List<? extends LocalContact> contacts) {
        // The trailing true goes unchanged to BgSubscriberContactList, which defines its meaning.
        return new BgSubscriberContactList(commandContext, contacts, session, true);
    }

    @Override
    public ContactsTableContract.SwitchState getContactType() {
        return subscriptionType;
    }

    @Override
    public List<LocalContact> parseContacts(JSONObject data) throws JSONException {
        // A missing or non-array "Contact" is parsed as no contacts.
        JSONArray contactArray = data.optJSONArray("Contact");
        if (contactArray == null) {
            contactArray = new JSONArray();
        }

        List<LocalContact> contacts = new ArrayList<>();
        int numberOfContacts = contactArray.length();
        // The count is logged even when it is zero, so an empty reply still appears in the server
        // log.
        LOG.logServer("Off Switch BG contacts received from server: " + numberOfContacts);

        for (int i = 0; i < numberOfContacts; i++) {
            // getJSONObject throws JSONException for any element that is not an object. That
            // aborts the whole parse rather than skipping the bad element.
            contacts.add(new OffSwitchBgContact(contactArray.getJSONObject(i)));
        }
        return contacts;
    }
}
