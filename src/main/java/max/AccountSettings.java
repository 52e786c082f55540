/*
 * Answers the client's feature questions from the class-of-service options held in a CosSettings
 * and, for video, from the codec lists in a PpsDataStore. Both objects come from the Koin root
 * scope through synchronized lazy delegates on first use. Most getters read one option field; some
 * combine several, and VoIP calling reads false whenever native voice is active.
 * refreshCosSettings reloads the options, stores and broadcasts any change, and after the first
 * load also updates the mailbox outgoing type, starts AppService and may log the user out.
 * getRecipients decodes a stored JSON list of IM recipients.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import kotlin.text.StringsKt;

import com.cysadex.engine.AppService;

/**
 * Single point of reference for client features that can be enabled or
 * disabled, based on the CoS options and the PPS data.
 */
public final class AccountSettings implements KoinComponent, CosFeatureGate {
    /**
     * Resolves CosSettings from the Koin root scope on the first getValue and keeps that instance
     * afterwards; every getCosSettings call goes through it.
     */
    public final Lazy settings$delegate;
    /**
     * Resolves PpsDataStore the same way; in this class only isVideoCallingEnabled reads it.
     */
    public final Lazy ppsLazy;

    public AccountSettings() {
        // SYNCHRONIZED mode lets threads that race on first access share one Koin lookup instead
        // of each making its own.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        settings$delegate = LazyKt.lazy(mode, new CosSettingsLazy(this, null, null));
        ppsLazy = LazyKt.lazy(mode, new PpsDataLazy(this, null, null));
    }

    /**
     * Returns the COS maxNumContacts value exactly as stored, with no clamping or default.
     */
    public final int getMaxConcurrentCalls() {
        return getCosSettings().cos.maxNumContacts;
    }

    public final boolean isCosLimited() {
        return getCosSettings().cos.supportOver10kLines;
    }

    /**
     * Returns true when ActiveCallId.get() is -1; for any other id the answer is
     * isVoipCallingEnabled.
     */
    public final boolean isRegistrationRequired() {
        boolean required = true;
        if (ActiveCallId.get() != -1L) {
            required = isVoipCallingEnabled();
        } else {
            KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                    Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
        }
        return required;
    }

    public final boolean isCallRecordingAllowed() {
        return getCosSettings().cos.isThreeWayCallingAllowed;
    }

    public final boolean isConferenceAllowed() {
        return getCosSettings().cos.isThreeWayCallingAllowed;
    }

    public final boolean isPushEnabled() {
        return getCosSettings().cos.isPushToCellAllowed;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * True if native voice is active, VoIP is on, VoIP-only is on, or NativeCellCaller reports a
     * telephony feature.
     */
    public final boolean isAnyCallingFeatureEnabled() {
        // The short-circuit order matters: NativeCellCaller is resolved from Koin and queried only
        // when the three COS-based checks are all false.
        return isNativeVoiceActive() ||
                isVoipCallingEnabled() ||
                isVoipOnlyEnabled() ||
                ((NativeCellCaller) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(NativeCellCaller.class), null, null))
                        .hasTelephonyFeature();
    }

    public final boolean isCallingAvailable() {
        // Unlike isAnyCallingFeatureEnabled, this reads the native-voice COS flag through
        // isCallHistoryEnabled without the enabled setting, and it never queries NativeCellCaller.
        return isCallHistoryEnabled()
                || isVoipCallingEnabled()
                || isVoipOnlyEnabled();
    }

    public final boolean isCallWaitingEnabled() {
        return getCosSettings().cos.isContactsIntegrationAllowed;
    }

    public final boolean isCallForwardingEnabled() {
        return getCosSettings().cos.isContactsTabAllowed;
    }

    public final boolean isImEnabled() {
        return getCosSettings().cos.isIMAllowed;
    }

    /** Group chat needs IM as well as group IM. */
    public final boolean isGroupChatEnabled() {
        return isImEnabled() && getCosSettings().cos.isGroupIMAllowed;
    }

    /** SMS runs inside chat when IM and integrated SMS are both allowed. */
    public final boolean isIntegratedMessagingEnabled() {
        return isImEnabled() && getCosSettings().cos.isIntegratedSmsAllowed;
    }

    public final boolean isSmsEnabled() {
        return getCosSettings().cos.isIntegratedSmsAllowed;
    }

    public final boolean isVoicemailEnabled() {
        return getCosSettings().cos.isVoicemailAllowed;
    }

    public final boolean isCellularOnlyAllowed() {
        // False whenever isCosLimited is true, even when IM is allowed.
        return getCosSettings().cos.isIMAllowed && !isCosLimited();
    }

    public final boolean isWifiCallingActive() {
        // False whenever ActiveCallId.get() returns -1; otherwise it follows isNativeVoiceActive.
        return ActiveCallId.get() != -1L ?
                isNativeVoiceActive() :
                false;
    }

    public final boolean isEmergencyAllowed() {
        return getCosSettings().cos.isMeetingAllowed;
    }

    public final boolean isDndEnabled() {
        return getCosSettings().cos.isFaxesAllowed;
    }

    public final boolean isCallHistoryEnabled() {
        return getCosSettings().cos.isNativeVoiceAllowed;
    }

    public final boolean isNativeVoiceActive() {
        // Native voice needs both the COS flag read by isCallHistoryEnabled and the enabled flag
        // on CosSettings; while it is true, isVoipCallingEnabled and isVideoCallingEnabled both
        // return false.
        return isCallHistoryEnabled() && getCosSettings().enabled;
    }

    public final boolean isVoipOnlyEnabled() {
        return getCosSettings().cos.isPhoneRemoteAllowed;
    }

    public final boolean isMultiLineEnabled() {
        return getCosSettings().cos.isAttendedCallTransferAllowed;
    }

    public final boolean isHdVoiceEnabled() {
        return getCosSettings().cos.isCallJumpAllowed;
    }

    public final boolean isVideoCallingEnabled() {
        // Video needs four things at once: the COS video flag, an h264_unified entry in the PPS
        // codec list for the current network, a device model other than the excluded one, and
        // native voice not active.
        boolean enabled = getCosSettings().cos.isVideoCallAllowed;

        // Check that H.264 is among the PPS codecs for the current network
        boolean h264Pps = false;

        PpsDataStore ppsStore = (PpsDataStore) this.ppsLazy.getValue();

        // The store's monitor and then its lock field are both held, so the null check and the
        // codec array are read under the same locks that other users of this store can take.
        synchronized (ppsStore) {
            Object lock = ppsStore.lock;
            synchronized (lock) {
                // With no PPS data stored the codec check fails, so video stays off until PPS data
                // exists.
                if (ppsStore.ppsData == null) {
                    h264Pps = false;
                } else {
                    // The network picks the codec list: on Wi-Fi with wifiCodecs {"opus",
                    // "h264_unified"} the loop finds a match and h264Pps becomes true, even if
                    // cellCodecs has no such entry.
                    String[] codecs = ((NetworkRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                            Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null)).isWifiConnected() ?
                            ppsStore.ppsData.wifiCodecs :
                            ppsStore.ppsData.cellCodecs;

                    for (String codec : codecs) {
                        // The match is exact and case-sensitive, and areEqual tolerates null
                        // entries in the array.
                        if (Intrinsics.areEqual(codec, "h264_unified")) {
                            h264Pps = true;
                            break;
                        }
                    }
                }
            }
        }

        EmulatorDetector detector = EmulatorDetector.INSTANCE;
        String model = Build.MODEL;

        boolean embDevice;

        // The model is compared ignoring case; on a match the device is logged and video is
        // refused, whatever the COS and PPS data say.
        if (StringsKt.equals("SM-P900", model, true)) {
            CommonUtils.logConcatTwo("Video not supported on device: ", model, EmulatorDetector.LOG);

            embDevice = false;
        } else {
            embDevice = true;
        }

        return enabled && h264Pps && embDevice && !isNativeVoiceActive();
    }

    public final boolean isTranscriptionEnabled() {
        return getCosSettings().cos.isVoicemailTranscriptionAllowed;
    }

    public final boolean isIcmEnabled() {
        return getCosSettings().cos.isICMAllowed;
    }

    public final boolean isBcmEnabled() {
        return getCosSettings().cos.isBCMAllowed;
    }

    public final boolean isCallListEnabled() {
        return getCosSettings().cos.useNetworkCallHistory;
    }

    public final boolean isContactsEnabled() {
        return getCosSettings().cos.isContactsIntegrationAllowed;
    }

    /** Background sync (sync type 0x8): an account preference, off unless stored. */
    public final boolean isBackgroundSyncEnabled() {
        return AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.BackgroundSync", false);
    }

    public final boolean hasBackgroundOverride() {
        // As with the other background keys, a preference that was never stored reads as false.
        return AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.BackgroundOverride", false);
    }

    public final boolean hasBackgroundKeepAlive() {
        return AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.BackgroundKeepAlive", false);
    }

    public final boolean isCallBarringEnabled() {
        return getCosSettings().cos.isMessageCachingAllowed;
    }

    public final boolean isVoipCallingEnabled() {
        // Native voice takes precedence: while it is active, VoIP calling reads false even if the
        // COS allows VoIP.
        return !isNativeVoiceActive() &&
                getCosSettings().cos.isVoipAllowed;
    }

    /**
     * Reloads the options through loadCos and compares them with the cached ones using equals.
     * Only a difference stores the new options and broadcasts COS_CHANGED. The follow-up steps
     * (analytics event, mailbox outgoing type, AppService intent, possible logout) run only when
     * cachedCosLoaded was already true. mailboxNumber is used only as the user_name extra of the
     * LOGGED_IN intent.
     */
    public final void refreshCosSettings(AppContext context, String mailboxNumber) {
        CosSettings cosSettings = getCosSettings();
        TaggedLogger log = CosSettings.log;
        log.info("Refresh cached CoS values");
        // Read before loadCos runs; a false value makes this refresh count as the initial
        // retrieval below.
        boolean retrieved = cosSettings.cachedCosLoaded;
        CosOptions oldCos = cosSettings.cos;
        CosOptions newCos = cosSettings.loadCos();
        if (Intrinsics.areEqual(newCos, oldCos)) {
            log.info("CoS options have not changed, no need to update");
        } else {
            log.info("Old: " + oldCos);
            log.info("New: " + newCos);
            // Computed before cos is replaced, because isNativeVoiceActive would read the new
            // options once the assignment below has run.
            boolean wasNativeVoiceActive = oldCos.isNativeVoiceAllowed && cosSettings.enabled;
            cosSettings.cos = newCos;
            log.info("CoS options have changed - broadcast intent to update UI");
            Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED");
            // The broadcast goes out on the first load as well as on later changes, so screens
            // refresh in both cases.
            cosSettings.localBroadcastManager.sendBroadcast(intent);
            if (!retrieved) {
                log.info("Triggered by initial CoS retrieval, do not treat as a change");
            } else {
                ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null))
                        .sendEvent("SYS EAS CoS change");
                // Each flag is compared between the old and the new options; for example, old VoIP
                // false and new VoIP true gives voipChanged true.
                boolean voipChanged = newCos.isVoipAllowed != oldCos.isVoipAllowed;
                boolean nativeVoiceChanged = newCos.isNativeVoiceAllowed != oldCos.isNativeVoiceAllowed;
                if (voipChanged) {
                    log.info("User had VoIP changed in CoS");
                    CosOptions current = cosSettings.cos;
                    // Outgoing type 0 is saved only when VoIP is now allowed without native voice;
                    // when the queue holder has no mailbox, the save is skipped.
                    if (current.isVoipAllowed && !current.isNativeVoiceAllowed) {
                        ContentValues values = new ContentValues(1);
                        values.put("outgoing_type", Integer.valueOf(0));
                        Mailbox mailbox = context.getQueueHolder().mailbox;
                        if (mailbox != null) {
                            mailbox.saveValues(values);
                        }
                    }
                    Intent serviceIntent;
                    // Gaining VoIP starts AppService with LOGGED_IN and the mailbox number as
                    // user_name; losing it starts the unregister-and-clear action instead.
                    if (cosSettings.cos.isVoipAllowed) {
                        serviceIntent = new Intent(context, AppService.class);
                        serviceIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_IN");
                        serviceIntent.putExtra("user_name", mailboxNumber);
                    } else {
                        serviceIntent = new Intent(context, AppService.class);
                        serviceIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER_AND_CLEAR_PPS_DATA");
                    }
                    context.startService(serviceIntent);
                }
                if (nativeVoiceChanged) {
                    log.info("User had NativeVoice changed in CoS");
                    // Saves 1 only when native voice is now allowed, and nothing when it is
                    // withdrawn; the VoIP block never saves 0 while native voice is allowed, so
                    // the two writes cannot both happen.
                    if (cosSettings.cos.isNativeVoiceAllowed) {
                        ContentValues values = new ContentValues(1);
                        values.put("outgoing_type", Integer.valueOf(1));
                        Mailbox mailbox = context.getQueueHolder().mailbox;
                        if (mailbox != null) {
                            mailbox.saveValues(values);
                        }
                    }
                }
                // VoIP counts as active only if native voice was not, which mirrors
                // isVoipCallingEnabled evaluated on the old options.
                boolean wasVoipActive = !wasNativeVoiceActive && oldCos.isVoipAllowed;
                boolean accessChanged = newCos.isThreeWayCallingAllowed != oldCos.isThreeWayCallingAllowed
                        || newCos.isIntegratedSmsAllowed != oldCos.isIntegratedSmsAllowed
                        || newCos.isVoicemailAllowed != oldCos.isVoicemailAllowed;
                // Logout happens when the calling mode in use has its permission flipped, or when
                // any of the three access flags flips. Example: old native voice allowed with
                // enabled true, new native voice false, so wasNativeVoiceActive and
                // nativeVoiceChanged are both true and the user is logged out. A VoIP change while
                // native voice was active does not log out on its own.
                if (wasVoipActive && voipChanged || wasNativeVoiceActive && nativeVoiceChanged || accessChanged) {
                    log.info("Disruptive change in CoS, log the user out");
                    context.getAccountInterface().logoutFromZoom(LogoutReason.COS_CHANGED);
                }
            }
        }
    }

    public final CosSettings getCosSettings() {
        // Every feature getter calls this, so whichever caller comes first, on any thread,
        // triggers the Koin lookup.
        return (CosSettings) settings$delegate.getValue();
    }

    /**
     * Called when the PPS data is saved or cleared. Features such as video depend on it, so the
     * change is broadcast as COS_CHANGED and the screens that show features read them again.
     */
    public final void reset() {
        CosSettings.log.info("PPS data changed - broadcast intent to update UI");
        getCosSettings().localBroadcastManager.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED"));
    }

    /**
     * The recipients the contacts bar stored as JSON under key, or null when none are stored or
     * the stored text cannot be read.
     */
    public java.util.List<ImRecipient> getRecipients(String key) {
        String json = AccountTypes.getString(key);
        // A missing key gives null, while a stored empty array gives an empty list.
        if (json == null) {
            return null;
        }
        java.util.List<ImRecipient> recipients = new java.util.ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject item = array.getJSONObject(i);
                // A missing name becomes null, and missing group or sms flags read as false, but a
                // missing im entry throws JSONException.
                recipients.add(new ImRecipient(item.optString("name", null), item.getString("im"),
                        item.optBoolean("group"), item.optBoolean("sms"), null));
            }
        } catch (org.json.JSONException e) {
            // A single bad element discards everything decoded so far, so the result is null
            // rather than a partial list.
            return null;
        }
        return recipients;
    }
}
