/*
 * Dispatches intents, handled on the SIP looper, to the SIP manager held by the shared AppContext.
 * When no manager exists, one is created only for a login intent or when the PPS data store
 * already holds data. The store is fetched from Koin lazily, and only on that path. With a usable
 * manager, each known action maps to one manager call and unknown actions are dropped silently.
 * Intents with no usable manager are logged and discarded.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.annotation.SuppressLint;
import android.content.Intent;

@SuppressLint({"HandlerLeak"})
public final class SipIntentService extends ServiceIntentHandler implements KoinComponent {
    public static final TaggedLogger log = new TaggedLogger(SipIntentService.class);
    public final AppContext context;
    public final Lazy lazyService;

    public SipIntentService(AppContext context2) {
        // The looper is read before the null check, so a null context fails inside getSipLooper
        // rather than in the Kotlin check.
        super(context2.getSipLooper());
        Intrinsics.checkNotNullParameter(context2, "context");
        this.context = context2;
        // SYNCHRONIZED makes the Koin lookup for PpsDataStore run once, even if several threads
        // reach it. This service serves as the provider's KoinComponent.
        this.lazyService = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SipIntentServicePpsDataStoreProvider(this, null, null));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        TaggedLogger logger = log;
        CommonUtils.logConcatTwo("Intent with action ", action, logger);
        QualityNotifier sipManager = this.context.getSipManager();
        if (sipManager == null) {
            log.info("onHandleIntent: when no SipManager: " + intent);
            // Short-circuiting means the lazy store is resolved only for actions other than
            // LOGGED_IN.
            if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_IN", action) || ((PpsDataStore) this.lazyService.getValue()).getPpsData() != null) {
                log.info("Create a new SipManager");
                sipManager = this.context.ensureSipManager();
            }
        }
        // A manager flagged wasDestroyedOnCreate is treated like a missing one and reaches the
        // warning below.
        if (sipManager != null && !sipManager.wasDestroyedOnCreate()) {
            // A null action ends handling without that warning.
            if (action != null) {
                // Every case returns except KICK_REGISTER and USER_PRESENT, which break out of the
                // switch and reach handleUserPresent.
                switch (action) {
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_IN":
                        sipManager.handleLoginIntent(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.RETURN_TO_CALL":
                        log.consumeClickedNotification(intent);
                        sipManager.returnToCall(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.REG_STATE":
                        sipManager.handleRegState(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER":
                        {
                            log.info("Intent to Register");
                            // The registration_log extra is optional and is logged only when
                            // present.
                            String stringExtra = intent.getStringExtra("registration_log");
                            if (stringExtra != null) {
                                CommonUtils.logConcatTwo("Register due to: ", stringExtra, log);
                            }
                            sipManager.handleRegisterRequest();
                            return;
                        }
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.FOREGROUND_CALL":
                        sipManager.handleForegroundCall(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CALL_HOLD":
                        sipManager.handleCallHold(intent);
                        return;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        sipManager.handleConnectivityChange();
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.ATTENDED_CALL_TRANSFER":
                        sipManager.attendedTransfer(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.MERGE_CALLS":
                        sipManager.mergeCalls(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CONTINUE_POSTDIAL":
                        sipManager.handleCallEnd(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER":
                        // false is the plain unregister; the UNREGISTER_AND_CLEAR_PPS_DATA action
                        // passes true.
                        sipManager.handleUnregister(false);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.KICK_REGISTER":
                        break;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.SWITCH_CALL":
                        sipManager.handleDropOthers(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.MEDIA_STATE":
                        sipManager.updateMediaState(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AccRemoved":
                        sipManager.handleAccountRemoved(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.BACKGROUND_CALL":
                        sipManager.backgroundCall(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.RESOLVE_CALLS":
                        sipManager.onResolveCalls(intent);
                        return;
                    case "android.intent.action.USER_PRESENT":
                        break;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER_AND_CLEAR_PPS_DATA":
                        sipManager.handleUnregister(true);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.GET_PPS_CONFIG":
                        log.info("Intent to get PPS config");
                        sipManager.requestPPSConfig();
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.TRANS_CONNECTED":
                        sipManager.storeLocalAddress(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.HANGUP":
                        sipManager.handleHangup(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.INCOMING_CALL":
                        sipManager.handleIncomingCall(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.CALL":
                        sipManager.makeCall2(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.MUTE":
                        sipManager.handleMute(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REJECT":
                        sipManager.handleCallAccept(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.ANSWER_CALL":
                        log.consumeClickedNotification(intent);
                        sipManager.handleAnswerCall(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.TRANS_FAIL":
                        sipManager.handleTransportFailure();
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.pjsip.CALL_STATE":
                        sipManager.handleCallState(intent);
                        return;
                    case "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.HANGUP_ALL_CALLS":
                        sipManager.hangUpAllCalls();
                        return;
                    case "android.intent.action.MEDIA_BUTTON":
                        sipManager.handleMediaButton(intent);
                        return;
                    // Unrecognised actions are ignored, beyond the log line written on entry.
                    default:
                        return;
                }
                // Reached only by KICK_REGISTER and USER_PRESENT.
                sipManager.handleUserPresent();
            }
            return;
        }
        // Reached when no manager could be obtained, or the manager was destroyed on create.
        log.warn("Throw away intent with action " + action + " since no SipManager");
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
