package com.cysadex.contacts.frontend;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;

import max.AppServiceBindingActivity;
import max.ContactIntents;
import max.ContactLinker;
import max.ContactNotFoundException;
import max.ContactRepository;
import max.ContactUtils;
import max.TaggedLogger;
import max.Toaster;

import org.koin.java.KoinJavaComponent;

/**
 * The in-app contact details screen: the contact's name with its phone numbers, email addresses
 * and chat addresses. Started by ContactIntents.viewContact with "ContactLookupUri". Its menu links
 * the contact with another one (LinkContactActivity, request code 1, then ContactLinker) or, when it
 * is made of several raw contacts, unlinks them (ContactIntents.createUnlinkDialog).
 */
public class ContactDetailsActivity extends AppServiceBindingActivity {

    public static final TaggedLogger LOG = new TaggedLogger(ContactDetailsActivity.class);

    /** The contact shown; also the key a call from this screen is tagged with. */
    public Uri lookupUri;

    /** The contact's id in the contacts provider; null until it is loaded. */
    public Long contactId;

    public String displayName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details_activity);
        ((MaxToolbar) findViewById(R.id.toolbar)).setUpToolbar(this, R.string.contact_details_title,
                MaxToolbar.NavigationButton.BACK, false);

        String uri = getIntent().getStringExtra("ContactLookupUri");
        lookupUri = uri == null ? null : Uri.parse(uri);
        if (lookupUri == null || !loadContact(lookupUri)) {
            new Toaster(this).showToastById(R.string.contact_not_found);
            finish();
        }
    }

    /** Reads the contact's rows and shows them; false when the contact is gone. */
    private boolean loadContact(Uri uri) {
        ContactUtils contactUtils = KoinJavaComponent.get(ContactUtils.class);
        ArrayList<String> rows = new ArrayList<>();
        // Columns: mimetype, data1 value, data2 type, data3 label.
        try (Cursor cursor = contactUtils.queryContactData(uri)) {
            contactId = contactUtils.getContactId(uri);
            while (cursor.moveToNext()) {
                String value = cursor.getString(1);
                if (value == null || value.isEmpty()) {
                    continue;
                }
                String mimeType = cursor.getString(0);
                int type = cursor.isNull(2) ? 0 : cursor.getInt(2);
                CharSequence label = cursor.getString(3);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (displayName == null) {
                        displayName = value;
                    }
                }
                else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    rows.add(getString(R.string.contacts_type, value, Phone.getTypeLabel(getResources(), type, label)));
                }
                else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    rows.add(getString(R.string.contacts_type, value, Email.getTypeLabel(getResources(), type, label)));
                }
                else if (Im.CONTENT_ITEM_TYPE.equals(mimeType) || ContactRepository.IM_MIME_TYPE.equals(mimeType)) {
                    rows.add(value);
                }
            }
        }
        catch (ContactNotFoundException e) {
            LOG.warn("Contact being viewed was deleted elsewhere");
            return false;
        }
        ((TextView) findViewById(R.id.contactName)).setText(displayName);
        ((ListView) findViewById(R.id.contactDetailsList)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.link_contact_toolbar_title)
                .setOnMenuItemClickListener(item -> {
                    LOG.logUser("Clicked 'Link contact'");
                    startActivityForResult(new Intent(this, LinkContactActivity.class).putExtra("contact_id", contactId), 1);
                    return true;
                });
        if (contactId != null && KoinJavaComponent.get(ContactLinker.class).getRawContactIds(contactId).size() > 1) {
            menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.contacts_unlink_contact)
                    .setOnMenuItemClickListener(item -> {
                        LOG.logUser("Clicked 'Unlink contact'");
                        ContactIntents.createUnlinkDialog(this, lookupUri, this).show();
                        return true;
                    });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String other = data == null ? null : data.getStringExtra("ContactLookupUri");
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && other != null) {
            KoinJavaComponent.get(ContactLinker.class).linkContacts(lookupUri, Uri.parse(other));
            finish();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getContactKey() {
        return lookupUri;
    }
}
