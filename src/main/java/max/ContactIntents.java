/*
 * Builds and launches intents for viewing, editing and creating contacts. Feature flags from
 * CosFeatureGate, and whether the contact has a raw contact in the app's store, decide between the
 * app's own screens and the platform contacts app. It also decides whether a contact is callable
 * or blocked from outgoing calls, and builds an unlink confirmation dialog. Collaborators are
 * fetched from Koin in the constructor, so Koin must be ready before an instance is created. Every
 * launch goes through startIntent, which logs instead of failing when the activity is null.
 */
package max;
import androidx.appcompat.app.AlertDialog;

import org.koin.java.KoinJavaComponent;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cysadex.contacts.frontend.ContactDetailsActivity;
import com.cysadex.contacts.frontend.ContactEditActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public class ContactIntents
{
    /**
     * Shared logger, created in the static block at the end of the class.
     */
    public static final TaggedLogger LOG;
    public final Context context;
    /**
     * Source of the current CommPortal contact count that canAddContact compares with the limit.
     */
    public final CommPortalContactEditor callSettings;
    public final ContactNumberLookup contactLookup;
    public final ContactUtils contactLinker;
    public final RawContactResolver contactsStore;
    /**
     * Feature gate that supplies the contact limit and decides which create and view paths are
     * used.
     */
    public final CosFeatureGate contactLimits;
    /**
     * Toaster bound to the construction context. editContact and createContact build a fresh
     * Toaster instead of using this one.
     */
    public final Toaster notifier;

    public ContactIntents(final Context context) {
        this.callSettings = KoinJavaComponent.get(CommPortalContactEditor.class);
        this.contactLookup = KoinJavaComponent.get(ContactNumberLookup.class);
        this.contactLinker = KoinJavaComponent.get(ContactUtils.class);
        this.contactsStore = KoinJavaComponent.get(RawContactResolver.class);
        this.contactLimits = KoinJavaComponent.get(CosFeatureGate.class);
        this.context = context;
        this.notifier = new Toaster(context);
    }

    /**
     * Builds the unlink confirmation dialog on parent but does not show it. Cancelling goes to the
     * shared UnlinkDialogListener, the Cancel button to UnlinkCancelClickListener, and the
     * positive button to UnlinkContactClickListener; the last two both receive the uri. The
     * context parameter is not used.
     */
    public static AlertDialog createUnlinkDialog(final Context context, final Uri uri, final Activity parent) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent);
        alertDialogBuilder.setTitle(R.string.contacts_unlink_contact);
        alertDialogBuilder.setMessage(R.string.contacts_unlink_contact_confirm);
        final UnlinkDialogListener listener = UnlinkDialogListener.INSTANCE;
        alertDialogBuilder.setOnCancelListener(listener);
        alertDialogBuilder.setNegativeButton(R.string.global_Cancel, new UnlinkCancelClickListener(uri));
        alertDialogBuilder.setPositiveButton(R.string.contacts_unlink_contact_action, new UnlinkContactClickListener(uri, parent));
        return alertDialogBuilder.create();
    }

    public boolean canAddContact() {
        // True only while the count is strictly below the limit; for example, with a limit of 100,
        // a count of 99 allows one more contact and a count of 100 does not.
        final int maxContacts = this.contactLimits.getMaxConcurrentCalls();
        return this.callSettings.getCommPortalContactCount() < maxContacts;
    }

    public void editContact(final Activity activity, final Uri uri) {
        try {
            // getContactId throws ContactNotFoundException when the contact no longer exists. The
            // catch below turns that into a toast and launches nothing.
            final long contactId = this.contactLinker.getContactId(uri);
            Intent intent;
            // Contacts with a raw contact in the app's store open the in-app editor, keyed by the
            // lookup URI. All others open the platform editor on a content URI built from the
            // contact id.
            if (this.contactsStore.hasRawContactForContact(contactId)) {
                ContactIntents.LOG.info("Editing CommPortal contact");
                intent = new Intent(this.context, ContactEditActivity.class);
                intent.putExtra("ContactLookupUri", uri.toString());
                KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("Contact edit");
            } else {
                ContactIntents.LOG.info("Editing native contact");
                intent = new Intent("android.intent.action.EDIT");
                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            }
            this.startIntent(activity, intent);
        }
        catch (ContactNotFoundException ex) {
            ContactIntents.LOG.warn("Contact being edited was deleted elsewhere");
            new Toaster(this.context).showToastById(R.string.contact_not_found);
        }
    }

    public void createContact(final Activity activity, final String number, final int numberType, final String name) {
        // With the gate on, creation stays in the app and is capped by canAddContact. With it off,
        // the platform insert screen is used and no cap applies.
        if (this.contactLimits.isCallWaitingEnabled()) {
            if (this.canAddContact()) {

                final Intent intent = new Intent(this.context, ContactEditActivity.class);
                if (number != null) {
                    intent.putExtra("ContactNumber", number);
                }
                // A numberType of 2 is passed to the editor as type 4; any other type adds no type
                // extra.
                if (numberType == 2) {
                    intent.putExtra("ContactNumberType", 4);
                }
                if (name != null) {
                    PrivacyHasher.hashWithSalt(name);
                    // Split at the first space into given and family name
                    if (name.contains(" ")) {
                        // For example, "Ann Lee Smith" gives the given name "Ann" and the family
                        // name "Lee Smith", and " Bob" gives an empty given name and the family
                        // name "Bob".
                        final String givenName = name.split(" ", 2)[0];
                        final String familyName = name.split(" ", 2)[1];
                        intent.putExtra("ContactGivenName", givenName);
                        intent.putExtra("ContactFamilyName", familyName);
                    }
                    else {
                        intent.putExtra("ContactGivenName", name);
                    }
                }
                KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParams("Contact creating", "Max exceeded", Boolean.FALSE.toString(), "Native", Boolean.FALSE.toString());
                this.startIntent(activity, intent);
            }
            else {
                // At the limit nothing is launched. The toast shows the brand name and the limit,
                // and analytics records Max exceeded as true.
                final String string = this.context.getString(R.string.contacts_already_at_maximum, new Object[] {this.context.getString(R.string.BRAND_NAME), this.contactLimits.getMaxConcurrentCalls() });
                new Toaster(this.context).showToast(string);
                KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParam("Contact creating", "Max exceeded", Boolean.TRUE.toString());
            }
        }
        else {
            final Intent intent2 = new Intent();
            // With a number, the platform is asked to insert or edit a single contact item that
            // carries that phone. Without one, it opens a plain insert on the contact directory.
            if (number != null) {
                intent2.putExtra("phone", number);
                intent2.setAction("android.intent.action.INSERT_OR_EDIT");
                intent2.setType("vnd.android.cursor.item/contact");
            }
            else {
                intent2.setAction("android.intent.action.INSERT");
                intent2.setType("vnd.android.cursor.dir/contact");
            }
            KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParams("Contact creating", "Max exceeded", Boolean.FALSE.toString(), "Native", Boolean.TRUE.toString());
            this.startIntent(activity, intent2);
        }
    }

    public void viewContactByNumber(final Activity activity, final String contactKey) {
        // lookupUri returns null when no contact matches the key, and that case shows a toast
        // instead of opening a viewer.
        final Uri contactUri = this.contactLookup.lookupUri(contactKey);
        if (contactUri != null) {
            this.viewContact(activity, contactUri);
        }
        else {
            this.notifier.showToastById(R.string.contact_cannot_view_deleted);
        }
    }

    public boolean isOutgoingBlocked(final Uri uri, final AccountInterface accountInterface) {
        // Only contacts that are callable, checked without allowing new ones, can be blocked.
        // Among those, a contact whose raw contact has sync1 "BGLine" is not blocked.
        if (this.isCallable(uri, accountInterface, false)) {
            boolean isBgLine = false;
            try {
                isBgLine = this.contactsStore.isRawContactWithSync1(this.contactLinker.getRawContactId(uri), "BGLine");
            }
            catch (ContactNotFoundException ex) {}
            return !isBgLine;
        }
        return false;
    }

    public boolean isCallable(final Uri uri, final AccountInterface accountInterface, final boolean allowNew) {
        // The account's mailbox "number" value is passed with the uri to both raw contact lookups.
        final String number = accountInterface.getMailboxValues().getAsString("number");
        final CosFeatureGate cosFeatureGate = KoinJavaComponent.get(CosFeatureGate.class);
        final boolean enabled = cosFeatureGate.isCallWaitingEnabled();
        // commPortalRawId starts at 0, which the return treats like null, meaning no CommPortal
        // contact. chatRawId stays null unless its lookup succeeds. Lookup failures are swallowed.
        Long commPortalRawId = 0L;
        Long chatRawId = null;
        if (enabled) {
            try {
                commPortalRawId = this.contactsStore.getCommPortalContactRawId(uri, number);
            }
            catch (ProcessingException ex) {}
            try {
                chatRawId = this.contactsStore.getChatContactRawId(uri, number);
            }
            catch (ProcessingException ex2) {}
        }
        // The contact is callable when the gate is on and either the CommPortal raw id is non-zero
        // or allowNew is set and there is room for another contact. It is also callable when a
        // chat raw id was found. chatRawId is only set when the gate is on, so with the gate off
        // the result is always false.
        return (enabled && ((commPortalRawId != null && commPortalRawId.intValue() != 0) || (allowNew && this.canAddContact()))) || chatRawId != null;
    }

    public final void startIntent(final Activity activity, final Intent intent) {
        // A null activity cannot launch anything, so in that case the intent is dropped and only
        // an error is logged.
        if (activity != null) {
            activity.startActivity(intent);
        }
        else {
            ContactIntents.LOG.error("Unable to start activity because of null activity context");
        }
    }

    public void viewContact(final Activity activity, final Uri uri) {
        // The in-app details screen, keyed by the lookup URI, is used when isCallForwardingEnabled
        // is true; otherwise the platform viewer opens.
        if (KoinJavaComponent.get(CosFeatureGate.class).isCallForwardingEnabled()) {
            final Intent intent = new Intent(this.context, ContactDetailsActivity.class);
            intent.putExtra("ContactLookupUri", uri.toString());
            this.startIntent(activity, intent);
        }
        else {
            this.viewNativeContact(activity, uri);
        }
    }

    public void viewNativeContact(final Activity activity, final Uri uri) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        ContactIntents.LOG.infoAll("Open native contact viewer: ", uri);
        this.startIntent(activity, intent);
        KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("Contact more details");
    }

    static {
        LOG = new TaggedLogger(ContactIntents.class);
    }
}
