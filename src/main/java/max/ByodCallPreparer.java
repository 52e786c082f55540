/*
 * Prepares a BYOD call and then places it. prepareForCall cleans the number, checks the network
 * through NetworkRepository and queues a ByodPrepareRequest on the contact provider's work
 * manager. On success, the access number held by the work manager is stored in CallInterceptGate,
 * and NativeCellCaller dials that access number instead of the typed number. On failure or with no
 * network, a salted hash of the number is logged and ByodPrepareFailedDialog is shown. The gate
 * and caller are resolved lazily from Koin, and only on the success path.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Context;

import com.cysadex.global.App;

import java.util.Objects;

/**
 * Sends the byod-prepare-for-call request and places the call once it succeeds.
 */
public final class ByodCallPreparer implements KoinComponent {
    public final static TaggedLogger log = new TaggedLogger(ByodCallPreparer.class);

    public final Context context;

    /**
     * Holds the access number once the prepare request succeeds.
     */
    public final Lazy accessNumberLazy;

    public final Lazy prepareServiceLazy;

    /**
     * Create class instance.
     *
     * @param context      Context used to show the failure dialog and place the call.
     */
    public ByodCallPreparer(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        // SYNCHRONIZED makes the first resolution thread-safe, so each lazy resolves its Koin
        // dependency at most once even if the callbacks read it from several threads.
        this.prepareServiceLazy = LazyKt.lazy(mode, new NativeCellCallerProvider(this, null, null));
        this.accessNumberLazy = LazyKt.lazy(mode, new AccessNumberProvider(this, null, null));
    }

    /**
     * Handles a prepare failure.
     *
     * @param callNumber Number the user wanted to call.
     */
    public void handlePrepareFailure(final String callNumber) {
        // The number is hashed with a salt before logging, so the log never holds it in plain
        // form.
        log.warn(CommonUtils.newStringBuilder("byod-prepare failed for ").append(PrivacyHasher
                        .hashWithSalt(callNumber)).toString());
        new ByodPrepareFailedDialog(context, callNumber).show();
    }

    /**
     * Send prepare for call request and when it's done place the call.
     *
     * @param inputNumber Number the user wants to call.
     */
    public void prepareForCall(final String inputNumber) {
        Intrinsics.checkNotNullParameter(inputNumber, "inputNumber");
        // The cleaned number, with " " replaced by "", is the one used by the request, the logs
        // and the failure dialog.
        final String number = StringUtils.replace(inputNumber, " ", "", false, 4);
        // Unlike the two lazies, NetworkRepository is looked up in the global root scope on every
        // call.
        final NetworkRepository networkInfo = (NetworkRepository) KoinJavaComponent
                .getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass
                        (NetworkRepository.class), null, null);

        if(networkInfo.isConnected()) {
            log.info("Send byod-prepare-for-call request");
            // requireNonNull throws NullPointerException when App.contactProvider is not yet set,
            // so this method must run after the provider is initialised.
            final WorkRequestManager workManager = Objects.requireNonNull(App
                    .contactProvider).getQueueHolder().getWorkManager();
            // The callback's argument is ignored; only the cleaned number captured from the
            // enclosing method is used.
            Function1 onFailure =
                    /**
                     * Failure callback.
                     */
                    new Function1() {
                        @Override
                        public Object invoke(final Object s) {
                            // we sent the request but failed!
                            handlePrepareFailure(number);
                            return Unit.INSTANCE;
                        }
                    };
            Function0 onSuccess =
                    /**
                     * Success callback.
                     */
                    new Function0() {
                        @Override
                        public Object invoke() {
                            CommonUtils.appendAndLogMapped(number,
                                    CommonUtils.newStringBuilder("byod-prepare OK for "), log);
                            // The access number is not passed to the callback; it is read from the
                            // work manager's stored prepare value, and a null value makes the next
                            // line throw NullPointerException before anything is dialled.
                            String accessNumber = workManager.getByodPrepareValue().accessNumber;
                            Objects.requireNonNull(accessNumber);
                            CommonUtils.appendAndLogMapped(accessNumber,
                                    new StringBuilder().append("Access number is "), log);
                            // set access number in appropriate place
                            ((CallInterceptGate)accessNumberLazy.getValue())
                                    .accessNumber = accessNumber;
                            // now make the call
                            ((NativeCellCaller) prepareServiceLazy.getValue()).makeCall(context, accessNumber,
                                    null, null);
                            return Unit.INSTANCE;
                        }
                    };
            RequestCallbacks callback = new RequestCallbacks(onSuccess, onFailure);
            workManager.kick(4294967296L,
                    new ByodPrepareRequest(callback, number));
        }
        else {
            // With no network, no request is queued and the user gets the same failure dialog as
            // when a sent request fails.
            log.info("No network, so don't even try byod-prepare-for-call request");
            handlePrepareFailure(number);
        }
    }

    @Override
    public Koin getKoin() {
        // Resolves to the global Koin instance, the same one prepareForCall uses for
        // NetworkRepository.
        return KoinJavaComponent.getKoin();
    }
}
