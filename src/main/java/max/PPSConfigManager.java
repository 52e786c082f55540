/*
 * Fetches PPS data from a server through lazily resolved Koin services, applies it on a background
 * thread once no call is in progress, and keeps it fresh with AlarmManager alarms. getPPSConfig is
 * the central path: it cancels the pending alarm, checks the network and fetches. A failure
 * broadcasts an error intent plus an analytics event and may arm a five-minute retry. A success
 * hands the data to ApplyThread under lock, arms the daily refresh and broadcasts success.
 * Subclasses supply the call-state check and the apply step.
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
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.pjsip.PPSData;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;

public abstract class PPSConfigManager implements KoinComponent {
    public static final TaggedLogger logger = new TaggedLogger(PPSConfigManager.class);
    public final AppContext context;
    public final Lazy networkStatusLazy;
    public final Lazy ppsServiceLazy;
    public final Lazy configStoreLazy;
    public final Lazy broadcasterLazy;
    /**
     * Guards ppsData and applyThread, which both the fetching thread and ApplyThread read and
     * write.
     */
    public final Object lock;
    public final long validityPeriodMs;

    /**
     * Null when no apply is pending. getPPSConfig sets it and the thread clears it when done.
     */
    public ApplyThread applyThread;
    public PPSData ppsData;

    /**
     * Polled by ApplyThread once a minute, and applying waits while this returns true.
     */
    public abstract boolean isCallInProgress();

    /**
     * Runs on ApplyThread while the lock is held, right after ppsData has been saved to the store.
     */
    public abstract void applyConfigUpdate();

    public final class ApplyThread extends Thread {

        public ApplyThread() {
            super("PPSConfig");
        }

        @Override
        public void run() {
            // An interrupt only ends the sleep early, and the loop then rechecks the call state.
            while (isCallInProgress()) {
                logger.info("Delay applying updated PPS data while call in progress");

                try {
                    sleep(60000L);
                } catch (InterruptedException ignored) {
                }
            }

            logger.info("Apply updated PPS data now");

            // Saving under the lock stops a concurrent fetch from swapping ppsData mid-save. It
            // saves whatever data arrived last, and clearing applyThread lets the next fetch start
            // a new thread.
            synchronized (lock) {
                getConfig().save(ppsData);
                applyConfigUpdate();
                applyThread = null;
            }
        }
    }


    public final void requestPPSConfig() {
        logger.info("onGetPPSConfig");
        // Passing no password means the fetch relies on the stored username alone.
        getPPSConfig(null);
    }


    /**
     * Each extra is stored only when present, so missing extras leave earlier values in place. The
     * password also goes to the CredentialStore and then on to the fetch.
     */
    public final void handleLoginIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        String str = intent.getStringExtra("uri");
        String name = intent.getStringExtra("user_name");
        String password = intent.getStringExtra("password");
        String authUserName = intent.getStringExtra("auth_user_name");
        logger.info("onCommPortalLogin " + name);
        // Resolves the lazily created store, throwing if it is null, before the static PREFS are
        // written.
        Objects.requireNonNull(getConfig());
        if (str != null) {
            PpsDataStore.PREFS.putString("uri", str);
        }
        if (name != null) {
            PpsDataStore.PREFS.putString("cp_username", name);
        }

        if (authUserName != null) {
            PpsDataStore.PREFS.putString("cp_auth_username", authUserName);
        }

        if (password != null) {
            ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).setCpPassword(password);
        }

        this.getPPSConfig(password);
    }

    public final void cancelRetryAlarm() {
        Object systemService = this.context.getSystemService(AlarmManager.class);
        Intrinsics.checkNotNull(systemService);
        ((AlarmManager) systemService).cancel(this.createGetConfigIntent());
    }

    public final void getPPSConfig(String password) {
        logger.info("getPPSConfig");
        // Cancelling first keeps a pending alarm from firing during this fetch. Each outcome below
        // re-arms an alarm only where it applies.
        this.cancelRetryAlarm();
        logger.info("Get PPS data from server");
        int errorResId = R.string.ERROR_SERVER_UNAVAILABLE_ERROR;
        PPSData data;
        // Offline with stored data, the daily refresh is re-armed from that data. With nothing
        // stored, no alarm is set at all.
        if (this.getNetworkState().isDisconnected()) {
            logger.warn("No network on getPPSConfig attempt");
            PPSData storedData = this.getConfig().getPpsData();
            if (storedData != null) {
                this.scheduleRefresh(storedData);
            }

            String message = this.context.getString(R.string.ERROR_SERVER_UNAVAILABLE_ERROR);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(errorResId)");
            this.broadcastFailure(message, "No network");
            data = null;
        } else {
            try {
                PpsDataFetcher fetcher = (PpsDataFetcher) this.ppsServiceLazy.getValue();
                PPSRequest request = new PPSRequest();
                String username = this.getConfig().getUsername();
                // A missing username throws a NullPointerException here, which neither catch below
                // handles, so it escapes getPPSConfig.
                Intrinsics.checkNotNull(username);
                data = fetcher.fetch(request, username, password);
                logger.info("PPS Data retrieved from server: " + data);
            } catch (PPSConfigException e) {
                logger.warn("Error getting PPS data");
                // Retrying is only considered when data was stored earlier. On a first-time
                // failure no alarm is left armed, since the earlier cancel removed it.
                if (this.getConfig().getPpsData() != null) {
                    logger.info("Already got some PPS data");
                    String mailboxNumber = this.getConfig().getUsername();
                    Intrinsics.checkNotNull(mailboxNumber);
                    Intrinsics.checkNotNullParameter(mailboxNumber, "mailboxNumber");
                    ProvisioningError error = e.provisioningError;
                    boolean fatal;
                    // handleInternal decides whether the error is fatal. An error with no enum
                    // stores the raw message and counts as fatal, so only a non-fatal result arms
                    // the retry.
                    if (error != null) {
                        fatal = error.handleInternal(e.context, mailboxNumber);
                    } else {
                        AccountTypes.putString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage", e.errorMessage);
                        fatal = true;
                    }

                    if (!fatal) {
                        logger.warn("Non fatal error");
                        this.scheduleRetry();
                    }
                }

                ProvisioningError provisioningError = e.provisioningError;
                String message;
                // The user-facing text comes from the error's string resource, resolved through
                // the exception's own context. Otherwise it is the raw message, which must then be
                // non-null.
                if (provisioningError != null) {
                    Context errorContext = e.context;
                    Intrinsics.checkNotNullParameter(errorContext, "context");
                    message = errorContext.getString(provisioningError.getErrorStringRes());
                    Intrinsics.checkNotNullExpressionValue(message, "context.getString(errorStringRes)");
                } else {
                    message = e.errorMessage;
                    Intrinsics.checkNotNull(message);
                }

                Enum errorEnum = e.provisioningError;
                String reason;
                // The analytics reason is the enum's text, or "Unknown" when there is no enum.
                if (errorEnum == null || (reason = errorEnum.toString()) == null) {
                    reason = "Unknown";
                }

                this.broadcastFailure(message, reason);
                data = null;
            } catch (IOException e) {
                logger.info("IOException retrieving PPS data");
                if (this.getConfig().getPpsData() != null) {
                    logger.warn("IOException when got some data so just retry");
                    this.scheduleRetry();
                }

                // An HTTP response error shows the could-not-retrieve text, and any other
                // IOException shows server-unavailable. Both report "No network" as the reason.
                int messageResId = e instanceof PpsDataFetcher.HttpResponseException ? R.string.ERROR_COULD_NOT_RETRIEVE_CONFIG : errorResId;
                String message = this.context.getString(messageResId);
                Intrinsics.checkNotNullExpressionValue(message, "context.getString(errorResId)");
                this.broadcastFailure(message, "No network");
                data = null;
            }
        }

        if (data != null) {
            synchronized (this.lock) {
                this.ppsData = data;
                // If a thread is still waiting for a call to end, only ppsData is replaced, and
                // that thread will save this newer data. Starting the thread inside the lock means
                // it cannot clear applyThread before the assignment below.
                if (this.applyThread == null) {
                    ApplyThread thread = new ApplyThread();
                    thread.start();
                    this.applyThread = thread;
                }
            }

            this.scheduleRefresh(data);
            // The CP password is copied to the IM password only when provisioning is CP-based, a
            // password was supplied, and no password is stored yet, so an existing one is never
            // overwritten.
            if (((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).isCpProvisioning(data)
                    && password != null
                    && ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).getPassword().length() == 0) {
                logger.info("CP provisioning method so storing CP password in IM_PASSWORD");
                ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).setImPassword(password);
            }

            ((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).onPpsDataApplied(this.context);
            ((BroadcastSender) this.broadcasterLazy.getValue()).sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.PPS_CONFIG_GOT"));
            ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("SYS EAS PPS got data");
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    public final PendingIntent createGetConfigIntent() {
        Intent intent = new Intent(this.context, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.GET_PPS_CONFIG");
        // 268435456 is FLAG_CANCEL_CURRENT, so any existing PendingIntent for this request code 0
        // is cancelled before the new one is made.
        PendingIntent service = PendingIntent.getService(this.context, 0, intent, 268435456);
        Intrinsics.checkNotNullExpressionValue(service, "PendingIntent.getService\u2026tent.FLAG_CANCEL_CURRENT)");
        return service;
    }

    /**
     * errorMessageId carries the resolved display text rather than an id. The reason goes only to
     * analytics.
     */
    public final void broadcastFailure(String errorMessageId, String reason) {
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.PPS_CONFIG_GOT");
        intent.putExtra("error_message_id", errorMessageId);
        ((BroadcastSender) this.broadcasterLazy.getValue()).sendBroadcast(intent);
        AnalyticsTracker tracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        tracker.sendEventWithParam("SYS EAS PPS retrieve failed", "Reason", reason);
    }

    public final void scheduleRetry() {
        Object systemService = this.context.getSystemService(AlarmManager.class);
        Intrinsics.checkNotNull(systemService);
        ((AlarmManager) systemService).set(2, SystemClock.elapsedRealtime() + 5 * 60_000, this.createGetConfigIntent());
    }

    /**
     * ppsRefreshTime is seconds after midnight. For example, 45296 gives 45296/3600 = hour 12,
     * remainder 2096, 2096/60 = minute 34 and 2096%60 = second 56, so the refresh is at 12:34:56.
     */
    public final void scheduleRefresh(PPSData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Calendar schedule = Calendar.getInstance();
        int ppsRefreshTime = data.ppsRefreshTime;
        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. The date stays today.
        schedule.set(11, ppsRefreshTime / 3600);
        ppsRefreshTime = ppsRefreshTime % 3600;
        schedule.set(12, ppsRefreshTime / 60);
        schedule.set(13, ppsRefreshTime % 60);
        Intrinsics.checkNotNullExpressionValue(schedule, "sched");
        String next = "Refresh time today is " + schedule.getTime();
        // If that time has already passed today, field 6 (DAY_OF_YEAR) moves it to tomorrow.
        if (schedule.before(Calendar.getInstance())) {
            schedule.add(6, 1);
        }

        logger.info(CommonUtils.newStringBuilder("Next PPS refresh time (from PPS data) is ").append(schedule.getTime()).toString());
        long refreshTIme = schedule.getTimeInMillis();
        Object systemService = this.context.getSystemService(AlarmManager.class);
        Intrinsics.checkNotNull(systemService);
        ((AlarmManager) systemService).set(1, refreshTIme, this.createGetConfigIntent());
    }

    public final NetworkRepository getNetworkState() {
        return (NetworkRepository) this.networkStatusLazy.getValue();
    }

    public final PpsDataStore getConfig() {
        return (PpsDataStore) this.configStoreLazy.getValue();
    }

    /**
     * The Koin lookups happen on each lazy's first getValue, not here. SYNCHRONIZED mode makes the
     * first access from any thread create the value just once.
     */
    public PPSConfigManager(AppContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.configStoreLazy = LazyKt.lazy(mode, new ConfigStoreProvider(this, null, null));
        this.networkStatusLazy = LazyKt.lazy(mode, new NetworkStatusProvider(this, null, null));
        this.broadcasterLazy = LazyKt.lazy(mode, new BroadcasterProvider(this, null, null));
        this.ppsServiceLazy = LazyKt.lazy(mode, new PPSServiceProvider(this, null, null));
        this.lock = new Object();
        this.validityPeriodMs = 172800000L; // 2 days
    }
}
