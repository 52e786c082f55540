/*
 * Background task that decides whether an outgoing cell call is taken over and reports the
 * decision through a broadcast's pending result. doInBackground returns the number to let the call
 * proceed unchanged. It returns null to take the call over, after preparing the app's own call.
 * onPostExecute writes that value as result data and finishes the broadcast. The call-intercept
 * gate is resolved lazily through Koin and supplies the access number and the earliest time
 * interception is allowed.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public final class InterceptOutgoingCallTask extends AsyncTask implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(InterceptOutgoingCallTask.class);

    /**
     * Resolved once, thread-safely, on first use from the Koin container; doInBackground reads it
     * up to twice.
     */
    public final Lazy callInterceptGate;

    public final Context context;

    public final Intent intent;

    /**
     * Number being dialed; when null, the call is left alone.
     */
    public final String targetNumber;

    /**
     * onPostExecute finishes it after setting the result data.
     */
    public final BroadcastReceiver.PendingResult pendingResult;

    public InterceptOutgoingCallTask(Context context, Intent intent, String str, BroadcastReceiver.PendingResult pendingResult) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(pendingResult, "lookupResult");
        this.context = context;
        this.intent = intent;
        this.targetNumber = str;
        this.pendingResult = pendingResult;
        this.callInterceptGate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new InterceptOutgoingCallTaskCallInterceptGateProvider(this, null, null));
        CommonUtils.logConcatTwo("Created new InterceptOutgoingCellCallTask for ", this.targetNumber, LOG);
    }

    /**
     * Checks run in order, and the first match returns the number unchanged: no number, a gateway
     * extra naming the fixed provider package (the call was already intercepted), the gate's own
     * access number, or a time before interceptAllowedAfter. Otherwise the call is prepared and
     * null is returned.
     */
    @Override
    public Object doInBackground(Object[] voidArr) {
        Intrinsics.checkNotNullParameter((Void[]) voidArr, "params");
        StringBuilder sb = new StringBuilder();
        sb.append("Checking to see whether call to ");
        sb.append(this.targetNumber);
        sb.append(" should be redirected");
        LOG.info(sb.toString());
        if (this.targetNumber == null) {
            LOG.info("Ignore outgoing cell call to null target number");
            return this.targetNumber;
        } else if (Intrinsics.areEqual((Object) "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241", (Object) this.intent.getStringExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE"))) {
            LOG.info("Ignore outgoing cell call - we already intercepted this call");
            return this.targetNumber;
        } else if (Intrinsics.areEqual((Object) ((CallInterceptGate) this.callInterceptGate.getValue()).accessNumber, (Object) this.targetNumber)) {
            LOG.info("Ignore outgoing cell call to the access number");
            return this.targetNumber;
        } else if (System.currentTimeMillis() >= ((CallInterceptGate) this.callInterceptGate.getValue()).interceptAllowedAfter) {
            // The replacement call is prepared here, on the background thread, before the null
            // result cancels the original.
            new ByodCallPreparer(this.context).prepareForCall(this.targetNumber);
            LOG.info("Returning null because we are taking over the call");
            return null;
        } else {
            LOG.info("Ignore outgoing cell call because it is not OK to intercept this time");
            return this.targetNumber;
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Runs on the main thread after doInBackground; null result data cancels the original call,
     * and any other value lets it go to that number.
     */
    @Override
    public void onPostExecute(Object obj) {
        String str = (String) obj;
        TaggedLogger log = LOG;
        StringBuilder sb = new StringBuilder();
        sb.append("onPostExecute finished with result ");
        sb.append(str);
        log.info(sb.toString());
        CommonUtils.appendAndLog(new StringBuilder().append("Setting ResultData to ").append(str), " and finishing processing of Broadcast", log);
        if (str == null) {
            log.info("Cancel call ");
            this.pendingResult.setResultData((String) null);
        } else {
            this.pendingResult.setResultData(str);
        }
        this.pendingResult.finish();
    }
}
