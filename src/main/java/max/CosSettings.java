/*
 * Builds the effective COS options when the object is constructed. It loads the stored options, or
 * the repository defaults when none are stored, and passes each flag through gated together with a
 * device or build capability. Several results depend on earlier ones: the SIP startup result
 * decides allowWifi, and allowWifi with allowCellRecent decides canCall. Loading also clears the
 * local message cache when allowSmartClient is off and works out whether stored messages exist.
 * isNativeVoiceEnabled reads a separate mailbox setting on each call rather than the cached
 * options.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.ContentValues;
import android.database.Cursor;

import com.cysadex.global.App;
import com.cysadex.pjsip.PJSUA;

/** Combines the stored COS options with what this build and device support. */
public final class CosSettings implements KoinComponent {
    public static final TaggedLogger log = new TaggedLogger(CosSettings.class);
    public final CosSettingsDao rawCosRepository;
    public final BrandingUtils brandingUtils;
    public final BroadcastSender localBroadcastManager;
    public final NativeCellCaller nativeTelephony;
    public final boolean enabled;
    /**
     * Holds the result of the loadCos call made in the constructor.
     */
    public CosOptions cos;
    /**
     * True only when the last loadCos found stored options; false means the defaults were used.
     */
    public boolean cachedCosLoaded;

    public CosSettings(boolean enabled, BrandingUtils brandingUtils, BroadcastSender localBroadcastManager,  CosSettingsDao rawCosRepository, NativeCellCaller nativeTelephony) {
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");
        Intrinsics.checkNotNullParameter(localBroadcastManager, "localBroadcastManager");
        Intrinsics.checkNotNullParameter(rawCosRepository, "rawCosRepository");
        Intrinsics.checkNotNullParameter(nativeTelephony, "nativeTelephony");
        this.enabled = enabled;
        this.brandingUtils = brandingUtils;
        this.localBroadcastManager = localBroadcastManager;
        this.rawCosRepository = rawCosRepository;
        this.nativeTelephony = nativeTelephony;
        // loadCos reads the repository and nativeTelephony, so those fields must be assigned
        // before this call.
        cos = loadCos();
    }

    /**
     * When disabled, returns allowed and ignores cosValue; when enabled, returns true only if both
     * are true. Example: cosValue false and allowed true gives false when enabled but true when
     * disabled.
     */
    public final boolean gated(boolean cosValue, boolean allowed) {
        if (!enabled || (allowed && cosValue)) {
            return allowed;
        }
        return false;
    }

    public final CosOptions loadCos() {
        boolean hasStoredMessages = true;
        CosOptions cosOptions = rawCosRepository.blockingGetOrNull();
        // A null result means nothing is stored, so the repository defaults are used instead.
        cachedCosLoaded = cosOptions != null;
        if (cosOptions == null) {
            cosOptions = rawCosRepository.getDefaultCos();
        }
        // Flags ANDed with enabled are false when the feature set is disabled. Flags without that
        // AND, such as allowAddressbookSearch, come out true, because gated then returns allowed.
        boolean allowSmartClient = enabled && gated(cosOptions.isVoicemailAllowed, true);
        // Copied directly from the loaded options, with neither gated nor enabled applied.
        boolean allowUnrestricted = cosOptions.isMessageCachingAllowed;
        boolean allowImAllWildcard = enabled && cosOptions.isTrashAllowed;
        boolean allowGatedExtra = enabled && gated(cosOptions.isBCMAllowed, true);
        boolean allowVisualVoicemail = enabled && gated(cosOptions.isECMAllowed, true);
        boolean allowVoicemailGreetings = enabled && gated(cosOptions.isICMAllowed, true);
        boolean allowMoreCalls = enabled && gated(cosOptions.isPhoneRemoteAllowed, true);
        boolean allowAddressbookSearch = gated(cosOptions.isContactsTabAllowed, true);
        boolean allowIMs = enabled && gated(cosOptions.isContactsIntegrationAllowed, true);
        boolean allowWifi;
        // When enabled is false, gated returns true here, so allowWifi depends only on the SIP
        // startup result.
        if (gated(cosOptions.isVoipAllowed, true)) {
            // Only allowed when the SIP stack started.
            Boolean initializationSuccess = PJSUA.initializationSuccess;
            // Throws if the static startup flag has not been set, so loadCos must run after the
            // SIP stack has reported its result.
            Intrinsics.checkNotNull(initializationSuccess);
            allowWifi = initializationSuccess;
        } else {
            allowWifi = false;
        }
        // The device's telephony feature is passed as the allowed value, so without that feature
        // allowCellRecent is false whatever the stored option says.
        boolean allowCellRecent = enabled && gated(cosOptions.isNativeVoiceAllowed, nativeTelephony.hasTelephonyFeature());
        boolean allowCellMove = gated(cosOptions.isVideoCallAllowed, allowWifi);
        boolean allowCellVoip = enabled && gated(cosOptions.useNetworkCallHistory, true);
        boolean allowCellOnly = gated(cosOptions.isIMAllowed, true);
        boolean allowVoice = gated(cosOptions.isGroupIMAllowed, allowCellOnly);
        // Example: allowWifi false and allowCellRecent true gives canCall true, which opens the
        // call-dependent flags below when their stored options allow them.
        boolean canCall = allowWifi || allowCellRecent;
        // Needs allowCellOnly as well as canCall, even when enabled is false.
        boolean allowVideo = gated(cosOptions.isIntegratedSmsAllowed, allowCellOnly && canCall);
        boolean allowVideoOverCell = enabled && gated(cosOptions.isCallJumpAllowed, canCall);
        boolean allowConference = gated(cosOptions.isPushToCellAllowed, allowWifi);
        // Both stored options must be true before canCall is even considered.
        boolean allowDtmf = gated(cosOptions.isAttendedCallTransferAllowed && cosOptions.isPushToCellAllowed, canCall);
        boolean allowCallRecording = gated(cosOptions.isCallHoldAllowed, canCall);
        boolean allowProfileManagement = gated(cosOptions.isThreeWayCallingAllowed, canCall);
        boolean allowCallRecordingOverCell = gated(cosOptions.isMeetingAllowed, true);

        AppContext repositoryHolder = App.contactProvider;
        MessageTableDao messageStore = repositoryHolder != null ? repositoryHolder.getContactStore() : null;
        // If the provider or its store is missing, no cache is cleared and hasStoredMessages is
        // forced to false.
        if (messageStore != null) {
            if (!allowSmartClient) {
                log.info("Remove any stored messages");
                messageStore.clearLocalCache();
            }
            // The cursor is closed on both paths: closeFinally receives the exception when
            // getCount throws, and null once the count has been used.
            Cursor cursor = messageStore.queryMessagesByFolderAndType(1, 2);
            int count;
            try {
                count = cursor.getCount();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            // Stays true only when allowSmartClient is on and the query returned at least one row;
            // a count of 0 gives false.
            if (!allowSmartClient || count <= 0) {
                hasStoredMessages = false;
            }
            CloseableKt.closeFinally(cursor, null);
        } else {
            log.warn("Can't access MessagesRepository");
            hasStoredMessages = false;
        }

        // Values that are not derived here, such as the transcription, line-support and limit
        // fields, are copied straight from the loaded options. The argument order must match the
        // CosOptions constructor.
        return new CosOptions(allowSmartClient, cosOptions.isVoicemailTranscriptionAllowed, allowUnrestricted, allowImAllWildcard,
                hasStoredMessages, allowGatedExtra, allowVisualVoicemail, allowVoicemailGreetings, allowMoreCalls,
                allowAddressbookSearch, allowIMs, allowWifi, allowCellRecent, allowCellMove, allowCellVoip,
                allowCellOnly, allowVoice, allowVideo, allowVideoOverCell, allowConference, allowDtmf,
                allowCallRecording, allowProfileManagement, allowCallRecordingOverCell, cosOptions.supportOver10kLines,
                cosOptions.maxNumContacts, cosOptions.maxVoicemailLengthSeconds,
                cosOptions.externalLineCode);
    }

    /**
     * Any missing holder, adapter or values returns false, and so does a missing key, because
     * false is passed as the default.
     */
    public final boolean isNativeVoiceEnabled() {
        AppContext repositoryHolder = App.contactProvider;
        boolean nativeVoiceEnabled = false;
        if (repositoryHolder != null) {
            DatabaseAdapter mailboxDbAdapter = repositoryHolder.getDatabaseAdapter();
            if (mailboxDbAdapter != null) {
                ContentValues values = mailboxDbAdapter.getMailboxValues();
                if (values != null) {
                    nativeVoiceEnabled = ContactValuesReader.INSTANCE.getBoolean(values, "native_voice_enabled", false);
                }
            }
        }
        return nativeVoiceEnabled;
    }

    /**
     * Returns the global Koin instance rather than one of its own.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
