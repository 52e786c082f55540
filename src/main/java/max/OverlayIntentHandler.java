/*
 * Tracks the device phone state and connected-call details to drive a call overlay. Intents
 * handled on the overlay looper change the phone state or create and destroy the overlay toggler
 * and its CallStatusMonitor, and monitor updates arrive through Observer.update. Both paths end in
 * publishState, which builds an OverlayState from phone state and call count and pushes it,
 * together with the latest call details, into overlayStateData and the ChatViewModel live data.
 * Toggler creation and destruction run on the main dispatcher through runOnUiThread, while the
 * monitor is handled on the calling thread. ChatViewModel, DiversionStore and SettingsComponent
 * are resolved lazily from Koin.
 */
package max;

import kotlinx.coroutines.Job;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.BuildersKt;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.lifecycle.MutableLiveData;

import com.cysadex.global.App;

import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public final class OverlayIntentHandler extends ServiceIntentHandler implements Observer, KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(OverlayIntentHandler.class);
    public final Lazy viewModelLazy$delegate;
    public final Lazy diversionStoreLazy$delegate;
    /**
     * Last state passed to updateOverlayState.
     */
    public OverlayState overlayState;
    public final MutableLiveData<OverlayState> overlayStateData;
    public final Lazy dispatcherLazy$delegate;
    public PhoneState devicePhoneState;
    public CallStatusMonitor callsTracker;
    /**
     * Guards createToggler and destroyToggler, so repeated logged-in or logged-out intents neither
     * build a second toggler nor tear down twice.
     */
    public boolean togglerActive;
    public OverlayToggler toggler;
    /**
     * These call fields hold a snapshot of the last AccountCallsInfo, copied in update and
     * republished to the view model on every state change.
     */
    public int connectedCallCount;
    public String connectedPhoneNumber;
    public Identifier diversionInfo;
    public String remoteDisplayName;
    public String secondaryNumber;
    public List<CallStatus> connectedCalls;

    public final ChatViewModel getViewModel() {
        return (ChatViewModel) this.viewModelLazy$delegate.getValue();
    }

    @Override
    public synchronized void onHandleIntent(final Intent intent) {
        final String action;
        if ((action = intent.getAction()) != null) {
            // A string switch on hashCode; each case re-checks equals, so a colliding action
            // reaches break and is ignored, as is a null action.
            switch (action.hashCode()) {
                case -1326089125: {
                    if (action.equals("android.intent.action.PHONE_STATE")) {
                        try {
                            final String stringExtra = intent.getStringExtra("state");
                            // A missing state extra makes requireNonNull throw
                            // NullPointerException, which the catch below does not handle.
                            Objects.requireNonNull(stringExtra);
                            PhoneState phoneState;
                            if (stringExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                phoneState = PhoneState.IDLE;
                            } else if (stringExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                phoneState = PhoneState.RINGING;
                            } else {
                                // An unrecognised state string is logged with its stack and
                                // dropped, leaving devicePhoneState unchanged.
                                if (!stringExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                    throw new PhoneState.UnknownStateException("AndroidTelephony phone state not recognized: " + stringExtra);
                                }
                                phoneState = PhoneState.OFF_HOOK;
                            }
                            this.onPhoneStateChanged(phoneState);
                        }
                        catch (PhoneState.UnknownStateException ex) {
                            LOG.errorWithStack("Bad phone state", ex);
                        }
                        return;
                    }
                    break;
                }
                case -941402621: {
                    if (!action.equals("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_OUT")) {
                        break;
                    }
                    this.destroyToggler();
                    return;
                }
                case -1970030672: {
                    if (!action.equals("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_IN")) {
                        break;
                    }
                    this.createToggler();
                    return;
                }
            }
        }
    }

    public final void createToggler() {
        // togglerActive is set before the UI job is scheduled, so a second call made before that
        // job runs returns at once.
        if (!this.togglerActive) {
            LOG.info("Create toggler and tracker");
            this.togglerActive = true;
            final class CreateTogglerAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    OverlayIntentHandler handler = OverlayIntentHandler.this;
                    TogglerParameters parameters = new TogglerParameters(handler);
                    // The toggler is resolved with TogglerParameters built from this handler and
                    // assigned on the main dispatcher's thread.
                    handler.toggler = (OverlayToggler) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OverlayToggler.class), null, parameters);
                    return Unit.INSTANCE;
                }

                public CreateTogglerAction() {
                    super(0);
                }
            }
            this.runOnUiThread(new CreateTogglerAction());
            // The monitor is built on the caller's thread with this handler as observer, so
            // updates can arrive before the toggler exists.
            final CallStatusMonitor callStatusMonitor = new CallStatusMonitor(App.INSTANCE);
            callStatusMonitor.addObserver(this);
            this.callsTracker = callStatusMonitor;
        }
    }

    public final void destroyToggler() {
        if (this.togglerActive) {
            LOG.info("Destroy toggler and tracker");
            this.togglerActive = false;
            // The monitor is unregistered, released and cleared at once; the toggler itself is
            // destroyed and nulled later on the main dispatcher.
            final CallStatusMonitor callsTracker = this.callsTracker;
            if (callsTracker != null) {
                callsTracker.unregister();
            }
            final CallStatusMonitor callsTracker2 = this.callsTracker;
            if (callsTracker2 != null) {
                callsTracker2.release();
            }
            this.callsTracker = null;
            final class DestroyTogglerAction extends Lambda implements Function0 {
                @Override
                public Object invoke() {
                    OverlayToggler toggler = OverlayIntentHandler.this.toggler;
                    if (toggler != null) {
                        toggler.destroy();
                    }
                    OverlayIntentHandler.this.toggler = null;
                    return Unit.INSTANCE;
                }

                public DestroyTogglerAction() {
                    super(0);
                }
            }
            this.runOnUiThread(new DestroyTogglerAction());
        }
    }

    public final synchronized void onPhoneStateChanged(final PhoneState newPhoneState) {
        // A repeat of the current state is logged and dropped, so publishState runs only on real
        // transitions. Example: IDLE then RINGING publishes, and a second RINGING does not.
        if (newPhoneState == this.devicePhoneState) {
            LOG.warn("Ignore Android phone state changed event " + newPhoneState + " because no change");
            return;
        }
        final TaggedLogger log = LOG;
        final String message = "Received Android phone state changed event: " + newPhoneState + ", previously: " + this.devicePhoneState;
        log.info(message);
        this.devicePhoneState = newPhoneState;
        this.publishState();
    }

    public final Job runOnUiThread(final Function0<Unit> action) {
        // Each call builds a new CoroutineScope over the main dispatcher and launches the action
        // with default start; the callers in this class discard the returned Job.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(((SettingsComponent) this.dispatcherLazy$delegate.getValue()).dispatchers.main()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RunOnUiThreadAction(action, null));
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public void update(final Observable observable, final Object o) {
        // Only AccountCallsInfo payloads are taken; anything else is logged as unexpected and
        // ignored.
        if (o instanceof AccountCallsInfo) {
            final TaggedLogger log = LOG;
            log.info("Received AccountCallsInfo " + o);
            final AccountCallsInfo accountCallsInfo = (AccountCallsInfo) o;
            this.connectedCallCount = accountCallsInfo.connectedCallCount;
            this.connectedPhoneNumber = accountCallsInfo.phoneNumber;
            this.diversionInfo = accountCallsInfo.diversionInfo;
            final CallStatus callStatus = accountCallsInfo.callStatus;
            // remoteDisplayName takes the call status's callId, or null when there is no call
            // status.
            this.remoteDisplayName = callStatus != null ? callStatus.callId : null;
            this.secondaryNumber = accountCallsInfo.secondaryNumber;
            this.connectedCalls = accountCallsInfo.connectedCalls;
            final StringBuilder sb = new StringBuilder();
            sb.append("Number of connected calls is now ");
            sb.append(this.connectedCallCount);
            sb.append(", connected phone number");
            sb.append(" is ");
            sb.append(this.connectedPhoneNumber);
            log.info(sb.toString());
            this.publishState();
        }
        else {
            LOG.warn("Unexpected update received");
        }
    }

    public final synchronized void publishState() {
        // OverlayState carries only phone state and call count; updateOverlayState reads the other
        // call details from fields.
        final PhoneState devicePhoneState = this.devicePhoneState;
        final int connectedCallCount = this.connectedCallCount;
        this.updateOverlayState(new OverlayState(devicePhoneState, connectedCallCount));
    }

    public final synchronized void updateOverlayState(final OverlayState overlayState) {
        final TaggedLogger log = LOG;
        log.info("Update OverlayTogglerState: now " + overlayState);
        // postValue hands values over to the main thread, so observers may see them after this
        // method returns, while currentAddress below is a plain assignment that takes effect at
        // once.
        this.overlayStateData.postValue(overlayState);
        this.overlayState = overlayState;
        this.getViewModel().phoneNumberLive.postValue(this.connectedPhoneNumber);
        this.getViewModel().callCountLive.postValue(overlayState.callCount);
        this.getViewModel().chatIdLive.postValue(this.remoteDisplayName);
        this.getViewModel().currentAddress = this.secondaryNumber;
        this.getViewModel().chatsLive.postValue(this.connectedCalls);
        // Diversion info is saved only while the device is ringing and the CosFeatureGate reports
        // native voice active; the gate is fetched from Koin on every call.
        if (((CosFeatureGate) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)).isNativeVoiceActive() && this.devicePhoneState == PhoneState.RINGING) {
            log.info("Device is ringing, save off any diversion information");
            ((DiversionStore) this.diversionStoreLazy$delegate.getValue()).save(this.diversionInfo);
        }
    }

    public OverlayIntentHandler(final AppContext appContext) {
        // Runs on the overlay thread's looper.
        super(appContext.getOverlayLooper());
        final LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.viewModelLazy$delegate = LazyKt.lazy(mode, new OverlayIntentHandlerChatViewModelProvider(this, null, null));
        this.diversionStoreLazy$delegate = LazyKt.lazy(mode, new DiversionStoreLazy(this, null, null));
        // Starts as IDLE with zero calls, matching devicePhoneState below, so the first IDLE
        // phone-state intent is ignored as no change.
        this.overlayState = new OverlayState(PhoneState.IDLE, 0);
        this.overlayStateData = new MutableLiveData<>(this.overlayState);
        this.dispatcherLazy$delegate = LazyKt.lazy(mode, new SettingsComponentProvider(this, null, null));
        this.devicePhoneState = PhoneState.IDLE;
        LOG.info("init");
        // Must stay after the lazy delegates are assigned, since runOnUiThread reads
        // dispatcherLazy$delegate; afterwards a logged-in intent is a no-op while togglerActive
        // holds.
        this.createToggler();
    }
}
