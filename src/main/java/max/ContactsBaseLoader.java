package max;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the contact list loaders: a background loader for one search string.
 */
public abstract class ContactsBaseLoader<T> extends AsyncTaskLoader<T> {
    /** The text searched for, "" for no filter. */
    public final String searchString;

    public ContactsBaseLoader(Context context, String searchString) {
        super(context);
        this.searchString = searchString;
    }

    /** A load in progress is cancelled when loading stops. */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * A new list of the given rows that match the search string, without the group contact whose
     * id is groupId (a group is not listed inside itself). groupId 0 keeps every row.
     */
    public List<ContactsListData> filterByGroupId(List<ContactsListData> contacts, long groupId) {
        List<ContactsListData> result = new ArrayList<>(contacts.size());
        for (ContactsListData contact : contacts) {
            if (groupId == 0 || contact.contactKind != ContactsListData.ContactKind.GROUP_CONTACT || contact.id != groupId) {
                if (matchesSearch(contact)) {
                    result.add(contact);
                }
            }
        }
        return result;
    }

    /** Every word of the search is in the contact's name or, as digits, in one of its numbers. */
    private boolean matchesSearch(ContactsListData contact) {
        String name = contact.displayName == null ? "" : contact.displayName.toLowerCase(Locale.ROOT);
        for (String word : searchString.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            String digits = word.replaceAll("\\D", "");
            boolean found = name.contains(word);
            for (String number : contact.phoneNumbers) {
                found |= !digits.isEmpty() && number != null && number.replaceAll("\\D", "").contains(digits);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
