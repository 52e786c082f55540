/*
 * Turns a server JSON payload of business group subscribers into local contact objects for the
 * shared contact syncer. Each element of the "Subscriber" array becomes one BgSubscriberContact,
 * and the count received is logged. toContactUpdate wraps the parsed contacts in a
 * BgSubscriberContactList bound to the same command context and session. getContactType tags these
 * contacts with the ON_SWITCH state.
 */
package max;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessGroupChildrenListSubscriber extends BgContactsSyncer {
    public static final TaggedLogger LOG7 = new TaggedLogger(
            BusinessGroupChildrenListSubscriber.class
    );

    public final ContactsTableContract.SwitchState subscriptionType = ContactsTableContract.SwitchState.ON_SWITCH;

    public BusinessGroupChildrenListSubscriber(
            CommandContext parameters, SiSession siSession) {
        super(
                "Msph_BusinessGroup_ChildrenList_Subscriber_AllFragments",
                parameters,
                siSession);
    }

    @Override
    public RosterContactList toContactUpdate(List<? extends LocalContact> contacts) {
        return new BgSubscriberContactList(commandContext, contacts, session);
    }

    @Override
    public ContactsTableContract.SwitchState getContactType() {
        return subscriptionType;
    }

    @Override
    public List<LocalContact> parseContacts(JSONObject data) throws JSONException {
        JSONArray subscriberArray = data.optJSONArray("Subscriber");

        // Treating an absent array as empty means a payload without subscribers yields an empty
        // list rather than a failure.
        if (subscriberArray == null) {
            subscriberArray = new JSONArray();
        }

        List<LocalContact> contacts = new ArrayList<>();

        int numberOfSubscribers = subscriberArray.length();

        LOG7.logServer("On Switch BG subscribers received from server: " +
                numberOfSubscribers);

        for (int i = 0; i < numberOfSubscribers; i++) {
            JSONObject subscriber = subscriberArray.getJSONObject(i);
            contacts.add(new BgSubscriberContact(subscriber));
        }
        return contacts;
    }
}
