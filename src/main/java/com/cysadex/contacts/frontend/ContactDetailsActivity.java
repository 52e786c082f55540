package com.cysadex.contacts.frontend;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.ComponentName;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;

import max.AppServiceBindingActivity;
import max.ContactAddressItem;
import max.ContactDetailsAdapter;
import max.ContactIntents;
import max.ContactLinker;
import max.ContactNotFoundException;
import max.ContactRepository;
import max.ContactUtils;
import max.CosFeatureGate;
import max.PpsDataStore;
import max.RawContactResolver;
import max.ServiceBinderInterface;
import max.TaggedLogger;
import max.Toaster;
import max.VoicemailHelper;

import org.koin.java.KoinJavaComponent;

/**
 * The in-app contact details screen: the contact's name with its phone numbers, email addresses
 * and chat addresses, which ContactDetailsAdapter lists and acts on. Started by
 * ContactIntents.viewContact with "ContactLookupUri". Its menu links the contact with another one
 * (LinkContactActivity, request code 1, then ContactLinker) or, when it is made of several raw
 * contacts, unlinks them (ContactIntents.createUnlinkDialog).
 */
public class ContactDetailsActivity extends AppServiceBindingActivity {

    public static final TaggedLogger LOG = new TaggedLogger(ContactDetailsActivity.class);

    /** The contact shown; also the key a call from this screen is tagged with. */
    public Uri lookupUri;

    /** The contact's id in the contacts provider; null until it is loaded. */
    public Long aggregateContactId;

    /** The contact's raw contact at the provider, whose defaults are saved; null when it has none. */
    public Long contactId;

    /** The contact's phone numbers, email addresses and chat addresses. */
    public ArrayList<ContactAddressItem> details;

    /** The engine's contacts interface, which syncs saved defaults to the provider. */
    public VoicemailHelper contactReference;

    public String displayName;

    /** The detail last tapped to call, disabled until the screen shows again. */
    private View detailCalled;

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

    @Override
    protected void onResume() {
        super.onResume();
        if (detailCalled != null) {
            detailCalled.setEnabled(true);
            detailCalled = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        contactReference = ((ServiceBinderInterface) service).getVoicemailHelper();
    }

    /** Reads the contact's rows and shows them; false when the contact is gone. */
    private boolean loadContact(Uri uri) {
        ContactRepository repository = KoinJavaComponent.get(ContactRepository.class);
        ContactUtils contactUtils = KoinJavaComponent.get(ContactUtils.class);
        details = new ArrayList<>();
        try (Cursor cursor = repository.queryContactData(uri)) {
            aggregateContactId = contactUtils.getContactId(uri);
            displayName = repository.getDisplayName(uri);
            for (ContactAddressItem item : repository.readDataItems(cursor)) {
                boolean shown = Phone.CONTENT_ITEM_TYPE.equals(item.mimeType) || Email.CONTENT_ITEM_TYPE.equals(item.mimeType)
                        || ContactRepository.IM_MIME_TYPE.equals(item.mimeType);
                if (shown && item.getValue() != null && !item.getValue().isEmpty()) {
                    details.add(item);
                }
            }
        }
        catch (ContactNotFoundException e) {
            LOG.warn("Contact being viewed was deleted elsewhere");
            return false;
        }
        try {
            contactId = KoinJavaComponent.get(RawContactResolver.class).queryRawContactIdByContactId(aggregateContactId,
                    KoinJavaComponent.get(PpsDataStore.class).getUsername());
        }
        catch (Exception e) {
            LOG.info("Contact has no raw contact at the provider: " + e);
        }
        ((TextView) findViewById(R.id.contactName)).setText(displayName);
        ((ListView) findViewById(R.id.contactDetailsList)).setAdapter(new ContactDetailsAdapter(this,
                R.layout.contact_details, new ArrayList<Object>(details), contactUtils,
                contactId, aggregateContactId, true, false, false, KoinJavaComponent.get(CosFeatureGate.class).isCallingAvailable()));
        return true;
    }

    /** The detail tapped to call takes no second tap while the call starts. */
    public void disableClickedDetailToCall(View view) {
        view.setEnabled(false);
        detailCalled = view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.link_contact_toolbar_title)
                .setOnMenuItemClickListener(item -> {
                    LOG.logUser("Clicked 'Link contact'");
                    startActivityForResult(new Intent(this, LinkContactActivity.class).putExtra("contact_id", aggregateContactId), 1);
                    return true;
                });
        if (aggregateContactId != null && KoinJavaComponent.get(ContactLinker.class).getRawContactIds(aggregateContactId).size() > 1) {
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
