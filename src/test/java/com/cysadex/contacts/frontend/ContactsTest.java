/*
 * Exercises the contacts tab against both the provider's stored contacts and the device's contacts
 * provider. Before each test the user logs in, a contact of another account is inserted straight
 * into the contacts provider, and MainActivity opens on the contacts tab. Setup then waits until
 * the list shows Bob Test and Carol Test twice each, plus the phone contact. Tests act through the
 * list's context menu, the edit, details, linking and settings screens, or the contacts provider.
 * They check the list with waitForNames and the provider's copy with serverContact, which polls
 * the store under its lock. Every wait steps the app through nextStarted, so syncs and uploads run
 * while it polls.
 */
package com.cysadex.contacts.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.view.Menu;
import androidx.appcompat.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import max.Tab;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;
import start.RunningApp;

/**
 * The contacts page after login: the provider's personal contacts, synced into the device's contacts,
 * and a contact of another account on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Rule
    public final RunningApp running = new RunningApp();

    /**
     * Built in the before method and used by every test and helper to step the app and read the
     * list.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void logInAndOpenContacts() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        running.host.acceptTerms();
        // A contact another app keeps on the phone, in its own account.
        ArrayList<ContentProviderOperation> phoneContact = new ArrayList<>();
        // The name and phone rows take the raw contact's id from the first operation's result
        // through a back reference, so all three insert as one batch.
        phoneContact.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, "erin@example.com").withValue(RawContacts.ACCOUNT_TYPE, "com.example").build());
        phoneContact.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Erin")
                .withValue(StructuredName.FAMILY_NAME, "Phone").build());
        phoneContact.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "5550004444").build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, phoneContact);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TabId", Tab.CONTACTS);
        main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        list = main.findViewById(R.id.contactList);
        // Each provider name appears twice until the linking test merges one pair.
        waitForNames("Bob Test", "Bob Test", "Carol Test", "Carol Test", "Erin Phone");
    }

    @Test
    public void providerContactsAreListedAndOneIsCalledFromItsMenu() throws Exception {
        chooseFromMenu("Bob Test", R.id.contacts_context_menu_call);
        assertTrue(running.host.dialledFrom(main).contains("5550001002"));
    }

    @Test
    public void anotherAccountsContactsAreHiddenWhenTurnedOffInContactSettings() throws Exception {
        // clickMenuItem returns true only when the menu item exists and is handled.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.contact_settings));
        ContactsSettingsActivity settings = Robolectric.buildActivity(ContactsSettingsActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        LinearLayout accounts = settings.findViewById(R.id.accounts_list);
        // Waits until at least two accounts are listed: the app's own and the other app's.
        for (long end = System.currentTimeMillis() + 5000; accounts.getChildCount() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        View erin = null;
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (hasText(accounts.getChildAt(i), "erin@example.com")) {
                erin = accounts.getChildAt(i);
            }
        }
        assertTrue(((CheckBox) erin.findViewById(R.id.checkbox)).isChecked());
        // The click goes to the clickable area, which toggles the checkbox.
        erin.findViewById(R.id.checkbox_clickable_area).performClick();
        assertFalse(((CheckBox) erin.findViewById(R.id.checkbox)).isChecked());
        // With that account turned off, the phone contact leaves the list.
        waitForNames("Bob Test", "Bob Test", "Carol Test", "Carol Test");
    }

    /**
     * Searches the view tree depth first; contentEquals compares the view's text without building
     * a String.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newContactIsUploadedToTheProviderAndAnEmptyOneIsRefused() throws Exception {
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.contact_list_new_contact));
        Intent add = running.host.nextStarted(main, 3000);
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, add).setup().get();
        // Saving with every field empty shows a toast and leaves the edit screen open.
        save(edit);
        assertEquals(edit.getString(R.string.contact_edit_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.contactGivenName)).setText("Dave");
        ((EditText) edit.findViewById(R.id.contactFamilyName)).setText("Test");
        ((EditText) edit.findViewById(R.id.contactNumber)).setText("5550009876");
        save(edit);
        // A valid save finishes the screen, and the contact reaches the provider with its mobile
        // number and a UID that is not empty.
        assertTrue(edit.isFinishing());
        Map<String, Object> dave = serverContact("Dave", "Test");
        assertEquals("5550009876", dave.get("CellPhone"));
        assertFalse(((String) dave.get("UID")).isEmpty());
        waitForNames("Bob Test", "Bob Test", "Carol Test", "Carol Test", "Dave Test", "Erin Phone");
    }

    @Test
    public void contactCreatedInTheAppGetsTheProvidersUidOnThePhone() throws Exception {
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.contact_list_new_contact));
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        ((EditText) edit.findViewById(R.id.contactGivenName)).setText("Fay");
        ((EditText) edit.findViewById(R.id.contactFamilyName)).setText("Lane");
        ((EditText) edit.findViewById(R.id.contactNumber)).setText("5550007777");
        save(edit);
        // The raw contact id is found through the name data row the save wrote on the phone.
        String fay;
        try (android.database.Cursor name = main.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID},
                StructuredName.GIVEN_NAME + " = ?", new String[] {"Fay"}, null)) {
            name.moveToFirst();
            fay = name.getString(0);
        }
        Object uid = serverContact("Fay", "Lane").get("UID");
        // The user comes back to the app's contacts, which syncs them.
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class).putExtra("TabId", Tab.CONTACTS)).setup();
        // When no raw contact is found, a message naming the id is returned instead, so a failed
        // assertion shows why.
        java.util.function.Supplier<String> faysSourceId = () -> {
            try (android.database.Cursor raw = main.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[] {RawContacts.SOURCE_ID}, RawContacts._ID + " = ?", new String[] {fay}, null)) {
                return raw.moveToFirst() ? raw.getString(0) : "no raw contact " + fay;
            }
        };
        for (long end = System.currentTimeMillis() + 20000; !uid.equals(faysSourceId.get()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(uid, faysSourceId.get());
    }

    @Test
    public void contactDeletedFromItsMenuIsRemovedAtTheProviderAndFromTheList() throws Exception {
        chooseFromMenu("Bob Test", R.id.contacts_context_menu_delete_contact);
        // Gives the confirmation dialog time to show before it is confirmed.
        running.host.nextStarted(main, 300);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // One Bob Test entry goes at once; the provider's copy is polled for below.
        waitForNames("Bob Test", "Carol Test", "Carol Test", "Erin Phone");
        java.util.function.BooleanSupplier bobAtProvider =
                () -> running.server.store().serviceData.get("5550001001").get("Contacts").toString().contains("Bob");
        // Waits up to 15 seconds until no contact at the provider mentions Bob.
        for (long end = System.currentTimeMillis() + 15000; bobAtProvider.getAsBoolean() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertFalse(bobAtProvider.getAsBoolean());
    }

    @Test
    public void editedContactIsUpdatedAtTheProvider() throws Exception {
        chooseFromMenu("Bob Test", R.id.contacts_context_menu_edit_contact);
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        // The edit screen opens filled with the contact's number.
        assertEquals("5550001002", ((EditText) edit.findViewById(R.id.contactNumber)).getText().toString());
        ((EditText) edit.findViewById(R.id.contactFamilyName)).setText("Builder");
        save(edit);
        Map<String, Object> bob = serverContact("Bob", "Builder");
        assertEquals("Builder", bob.get("FamilyName"));
        // The UID stays c1, so the contact was updated rather than created again.
        assertEquals("c1", bob.get("UID"));
    }

    @Test
    public void contactLinkedWithItsDirectoryEntryIsListedOnceUntilUnlinked() throws Exception {
        chooseFromMenu("Bob Test", R.id.contacts_context_menu_view_contact);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        // Made of one raw contact, Bob's contact can't be unlinked.
        assertEquals(null, menu.findItem(Menu.FIRST + 1));
        assertTrue(menu.performIdentifierAction(Menu.FIRST, 0));
        Intent choosing = running.host.nextStarted(details, 3000);
        Activity picker = Robolectric.buildActivity(LinkContactActivity.class, choosing).setup().get();
        ListView others = picker.findViewById(R.id.contactList);
        // Every contact but Bob's own is offered.
        List<String> offered = new ArrayList<>();
        // Waits until the picker's list holds four contacts, clearing and re-reading it on each
        // pass.
        for (long end = System.currentTimeMillis() + 10000; offered.size() < 4 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(picker, 200);
            offered.clear();
            for (int i = 0; i < others.getCount(); i++) {
                offered.add(((max.ContactsListData) others.getItemAtPosition(i)).displayName);
            }
        }
        assertEquals(List.of("Bob Test", "Carol Test", "Carol Test", "Erin Phone"), offered);
        // Picking the first contact, the other Bob Test entry, finishes the picker with a result.
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result intent is handed to the details screen by hand, since the two were
        // built separately.
        Shadows.shadowOf(details).receiveResult(choosing, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertTrue(details.isFinishing());
        // After linking, Bob Test is listed once.
        waitForNames("Bob Test", "Carol Test", "Carol Test", "Erin Phone");

        chooseFromMenu("Bob Test", R.id.contacts_context_menu_view_contact);
        details = Robolectric.buildActivity(ContactDetailsActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        // The unlink item now exists; confirming it brings back both Bob Test entries.
        assertTrue(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(Menu.FIRST + 1, 0));
        running.host.nextStarted(details, 300);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNames("Bob Test", "Bob Test", "Carol Test", "Carol Test", "Erin Phone");
    }

    @Test
    public void numberInTheDetailsIsCalledAndItsSetAsDefaultReachesTheProvider() throws Exception {
        chooseFromMenu("Bob Test", R.id.contacts_context_menu_view_contact);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        ListView rows = details.findViewById(R.id.contactDetailsList);
        // Skips rows until the first phone number; other kinds of detail rows come before it.
        int phone = 0;
        while (!Phone.CONTENT_ITEM_TYPE.equals(((max.ContactAddressItem) rows.getItemAtPosition(phone)).mimeType)) {
            phone++;
        }
        View row = rows.getAdapter().getView(phone, null, rows);
        row.findViewById(R.id.call_button).performClick();
        assertTrue(running.host.dialledFrom(details).contains("5550001002"));

        // A long press opens the options dialog, whose last option marks the number as default.
        assertTrue(row.findViewById(R.id.contact_details_info).performLongClick());
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView choices = options.getListView();
        int setDefault = choices.getCount() - 1;
        assertEquals(details.getString(R.string.contacts_mark_default),
                ((Map<?, ?>) choices.getItemAtPosition(setDefault)).get("optionname"));
        // Clicked by position with no view, which is enough for the dialog's list listener.
        choices.performItemClick(null, setDefault, 0);
        for (long end = System.currentTimeMillis() + 15000;
                serverContact("Bob", "Test").get("PreferredPhone") == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(details, 200);
        }
        // The number shown is the one the provider keeps as the work phone, so its preferred phone
        // becomes WorkPhone while the UID stays c1.
        assertEquals("WorkPhone", serverContact("Bob", "Test").get("PreferredPhone"));
        assertEquals("c1", serverContact("Bob", "Test").get("UID"));
    }

    @Test
    public void searchFromTheMenuFiltersTheContactsByNameAndNumber() throws Exception {
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.searchIcon));
        assertEquals(View.VISIBLE, main.findViewById(R.id.contactsSearchToolbar).getVisibility());
        EditText search = main.findViewById(R.id.contactsSearchEditText);
        // Search matches part of a name, and part of a number, as with 5550004 for the phone
        // contact's number; text matching nothing empties the list.
        search.setText("caro");
        waitForNames("Carol Test", "Carol Test");
        search.setText("5550004");
        waitForNames("Erin Phone");
        search.setText("zzqx");
        waitForNames();
    }

    @Test
    public void numberAddedToAContactInThePhonesContactsReachesTheProvider() throws Exception {
        // c1 is Bob's UID at the provider; a mobile number added on the phone arrives there as
        // CellPhone.
        assertEquals("5550002222", addedOnThePhone("c1", Phone.TYPE_MOBILE, "5550002222", "Bob", "CellPhone"));
    }

    @Test
    public void workNumberAddedToAContactInThePhonesContactsReachesTheProvider() throws Exception {
        // c2 is Carol's UID; a work number arrives as WorkPhone.
        assertEquals("5550003333", addedOnThePhone("c2", Phone.TYPE_WORK, "5550003333", "Carol", "WorkPhone"));
    }

    /**
     * The phone's contacts app adds a number of the type to the synced contact (which marks its raw
     * contact dirty) and the user comes back to the app's contacts; the provider's field, once set.
     */
    private Object addedOnThePhone(String uid, int type, String phone, String givenName, String field) throws Exception {
        // The synced raw contact is found by its SOURCE_ID, which holds the provider's UID.
        android.content.ContentResolver resolver = main.getContentResolver();
        long raw;
        try (android.database.Cursor row = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.SOURCE_ID + " = ?", new String[] {uid}, null)) {
            row.moveToFirst();
            raw = row.getLong(0);
        }
        android.content.ContentValues number = new android.content.ContentValues();
        number.put(Data.RAW_CONTACT_ID, raw);
        number.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        number.put(Phone.NUMBER, phone);
        number.put(Phone.TYPE, type);
        // The number is inserted directly through the resolver, as another contacts app would
        // write it.
        resolver.insert(Data.CONTENT_URI, number);
        // Coming back to the app's contacts starts the sync that uploads the number.
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class).putExtra("TabId", Tab.CONTACTS)).setup();
        for (long end = System.currentTimeMillis() + 20000;
                serverContact(givenName, "Test").get(field) == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        // Returns the field once it is set, or null after 20 seconds.
        return serverContact(givenName, "Test").get(field);
    }

    private static void save(ContactEditActivity edit) {
        // Saving is the first item of the toolbar menu, and it must be handled.
        assertTrue(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(Menu.FIRST, 0));
    }

    /** The contact with the given first name at the provider, once the upload has reached it. */
    private Map<String, Object> serverContact(String givenName, String familyName) throws Exception {
        // Polls for up to 15 seconds, locking the store while its contact lists are read. It fails
        // with the contact's name if no match turns up.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
            synchronized (running.server.store()) {
                Map<String, Object> contacts = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("Contacts");
                for (Object c : (List<Object>) contacts.get("Contact")) {
                    Map<String, Object> contact = (Map<String, Object>) c;
                    if (givenName.equals(contact.get("GivenName")) && familyName.equals(contact.get("FamilyName"))) {
                        return contact;
                    }
                }
            }
        }
        throw new AssertionError("No contact " + givenName + " " + familyName + " at the provider");
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row view is built fresh from the adapter; rows with no name view, or an empty one,
        // are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.contact_name_text);
            if (name != null && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void waitForNames(String... expected) throws Exception {
        // Polls every 500 ms for up to 30 seconds, comparing the whole list in order, then asserts
        // so a mismatch shows both lists.
        for (long end = System.currentTimeMillis() + 30000;
                !names().equals(List.of(expected)) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 500);
        }
        assertEquals(List.of(expected), names());
    }

    /** Long-presses the contact's row and picks the item from its context menu. */
    private void chooseFromMenu(String name, int itemId) {
        // The child index is the name's place in names() plus one, for one unnamed view that comes
        // before the first named row. If the name is missing, indexOf gives -1, so child 0 is
        // used.
        int position = names().indexOf(name) + 1;
        // Measuring and laying out the list at 480 by 1600 makes it create its child views;
        // without this, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        AppHost.chooseFromContextMenu(list.getChildAt(position), itemId);
    }
}
