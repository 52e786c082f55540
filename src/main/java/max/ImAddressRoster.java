/*
 * Finds or creates a chat address for a device contact and asks the app service to add it to the
 * chat roster. addImAddress first returns any address already stored in the contact's data rows
 * under the IM mimetype. Otherwise it takes the contact's first phone number of type 3, checks
 * canAddImAddress, builds an address from the national form of that number, and starts AppService
 * with an add-to-roster intent that carries a result receiver. isOnRoster checks the contact's
 * stored addresses against the roster repository. Results reach the caller only through
 * RosterListener callbacks.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PPSData;

import java.util.Iterator;

public final class ImAddressRoster {

    public static final TaggedLogger log = new TaggedLogger(ImAddressRoster.class);

    public interface RosterListener {

        public void onResult(String imAddress);

        public void onFailed(String failureMessage);

        public void onStarted();

        public void onAddressGenerated(String imAddress);
    }

    public final Context context;

    public final ContactRepository contactDisplayUtils;

    public final PhoneNumberFormatter phoneNumbers;

    public final PpsDataStore sipStore;

    public final BrandingUtils brandingUtils;

    public final VoicemailPrefs cdapRepository;

    public final ImHelper imHelper;

    public ImAddressRoster(Context context, ContactRepository contactDisplayUtils, PhoneNumberFormatter phoneNumbers,
                           PpsDataStore sipStore, BrandingUtils brandingUtils,
                           VoicemailPrefs cdapRepository, ImHelper imHelper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contactDisplayUtils, "contactDisplayUtils");
        Intrinsics.checkNotNullParameter(phoneNumbers, "phoneNumbers");
        Intrinsics.checkNotNullParameter(sipStore, "sipStore");
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");
        Intrinsics.checkNotNullParameter(cdapRepository, "cdapRepository");
        Intrinsics.checkNotNullParameter(imHelper, "imHelper");
        this.context = context;
        this.contactDisplayUtils = contactDisplayUtils;
        this.phoneNumbers = phoneNumbers;
        this.sipStore = sipStore;
        this.brandingUtils = brandingUtils;
        this.cdapRepository = cdapRepository;
        this.imHelper = imHelper;
    }

    /**
     * Formats the number in NATIONAL form, then has the conversation repository turn it into a
     * remote-domain address. A null result throws at checkNotNull instead of being returned.
     */
    public final String formatNationalNumber(String phoneNumber) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        PhoneNumberFormatter formatter = this.phoneNumbers;
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumberString");
        String nationalNumber = formatter.formatWith(phoneNumber, PhoneNumberFormatter.PhoneFormat.NATIONAL, null);
        String result = ChatMessageStore.getConversationRepository().buildRemoteDomainAddress(nationalNumber);
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * Returns true only when all six conditions hold. With no PPS data or a null uri it returns
     * false before touching contacts. The signed-in test inverts the "signed out" flag with a
     * default of false, so a missing flag counts as signed in.
     */
    public final boolean canAddImAddress(Uri uri) {
        PPSData ppsData = this.sipStore.getPpsData();
        if (ppsData == null || uri == null) {
            return false;
        }
        boolean signedIn = !AccountTypes.getBoolean("signed out", false);
        boolean autoAddEnabled = this.cdapRepository.getBoolean(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AutoAddImAddress", false);
        boolean isContact = this.contactDisplayUtils.isContact(uri);
        ContactRepository contactRepository = this.contactDisplayUtils;
        Intrinsics.checkNotNullParameter(uri, "lookupUri");
        long contactId = contactRepository.contactIds.getContactId(uri);
        // Looks for the raw contact of this contact id whose sync1 is "BGLine" and reads
        // account_type from the first row. When there is no row, the type becomes empty.
        Cursor cursor = contactRepository.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null,
                "contact_id = ? AND sync1 = ?", new String[]{String.valueOf(contactId), "BGLine"}, null);
        String accountType;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                accountType = cursor.getString(cursor.getColumnIndex("account_type"));
            } else {
                accountType = "";
            }
        } catch (Throwable e) {
            // The cursor is closed on both the error path and the normal path, and the error is
            // rethrown after closing.
            CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        CloseableKt.closeFinally(cursor, null);
        Intrinsics.checkNotNullExpressionValue(accountType, "contentResolver.query(\n \u2026\"\n            }\n        }");
        boolean isBgLineAccount = Intrinsics.areEqual(accountType, AccountTypes.ACCOUNT_TYPE);
        boolean imAvailable = this.imHelper.isImEnabled();
        boolean imBlocked = this.imHelper.isImBlocked();
        // For example, a signed-in contact with IM enabled but blocked still yields false.
        return signedIn && autoAddEnabled && isContact && isBgLineAccount && imAvailable && !imBlocked;
    }

    /**
     * True when one of the contact's chat addresses is in the chat roster. A null uri or a
     * contact that can't be found is not on the roster.
     */
    public final boolean isOnRoster(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The roster repository is fetched from Koin on each call.
        ContactsRepository roster = org.koin.java.KoinJavaComponent.get(ContactsRepository.class);
        try {
            // Stops at the first address found in the roster.
            for (String address : this.contactDisplayUtils.getImAddresses(uri)) {
                if (roster.contactExists(address)) {
                    return true;
                }
            }
        } catch (ContactNotFoundException e) {
            log.info("Contact not found");
        }
        return false;
    }

    public final void addImAddress(Uri uri, String nickname, RosterListener listener) {
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        Intrinsics.checkNotNullParameter(listener, "listener");
        ContactRepository contactRepository = this.contactDisplayUtils;
        // A null uri skips both lookups, so str and phoneNumber stay null and the listener gets
        // onResult(null).
        String str = null;
        if (uri != null) {
            try {
                Cursor contactCursor = contactRepository.queryContactData(uri);
                try {
                    Iterator<ContactAddressItem> iterator = contactRepository.readDataItems(contactCursor).iterator();
                    while (iterator.hasNext()) {
                        ContactAddressItem item = iterator.next();
                        // The first data item with the IM mimetype wins, and its value is used as
                        // is.
                        if (Intrinsics.areEqual(item.mimeType, "vnd.com.cysadex.accession.android/im")) {
                            str = item.getValue();
                            break;
                        }
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(contactCursor, th);
                    throw th;
                }
                CloseableKt.closeFinally(contactCursor, null);
            } catch (ContactNotFoundException e) {
                str = null;
            }
        }

        if (str == null) {
            ContactRepository numberRepository = this.contactDisplayUtils;
            String phoneNumber = null;
            if (uri != null) {
                try {
                    // A second query opens a new cursor over the same contact data, because the
                    // first cursor has already been closed.
                    Cursor contactCursor2 = numberRepository.queryContactData(uri);
                    try {
                        Iterator<ContactAddressItem> iterator2 = numberRepository.readDataItems(contactCursor2).iterator();
                        while (iterator2.hasNext()) {
                            ContactAddressItem item = iterator2.next();
                            // Only an item whose type equals 3 is taken, and the first such item
                            // is used.
                            if (item.type == 3) {
                                phoneNumber = item.getValue();
                                break;
                            }
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(contactCursor2, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(contactCursor2, null);
                } catch (ContactNotFoundException e) {
                    phoneNumber = null;
                }
            }

            // canAddImAddress is checked only after a number has been found. Either failure
            // reports null rather than calling onFailed.
            if (phoneNumber == null || !canAddImAddress(uri)) {
                listener.onResult(null);
                return;
            }
            String imAddr = formatNationalNumber(phoneNumber);
            // Logs only salted hashes of the address, nickname and number.
            log.info("Generated IM address " + PrivacyHasher.hashWithSalt(imAddr)
                    + " for user: " + PrivacyHasher.hashWithSalt(nickname) + " with number: "
                    + PrivacyHasher.hashWithSalt(phoneNumber));
            // new Handler() binds to the calling thread's looper, so this path must run on a
            // thread that has one, otherwise Android throws.
            Handler handler = new Handler();
            Intrinsics.checkNotNull(imAddr);
            // The receiver gets the address, nickname, number and listener, so the service's reply
            // can be handed back to the caller.
            AddressResultReceiver receiver = new AddressResultReceiver(handler, imAddr,
                    nickname, phoneNumber, listener);
            Intent intent = new Intent(this.context, AppService.class);
            intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ADD_TO_ROSTER");
            intent.putExtra("remote jid", imAddr);
            intent.putExtra("nickname", nickname);
            intent.putExtra("receiver", receiver);
            // onStarted fires before the service is started.
            listener.onStarted();
            this.context.startService(intent);
        } else {
            // An address that already exists is returned without starting the service.
            listener.onResult(str);
        }
    }
}
