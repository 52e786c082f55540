/*
 * Plans SIP registration attempts by two routes at once. An exact alarm fires the register intent
 * through a PendingIntent, and a delayed message carrying the same intent is posted to the app
 * service's intent handler 500 ms after the alarm time. After a success, the next attempt is set
 * 90 seconds before the refresh time ends. After failures it retries once immediately, then backs
 * off by 30 s per failure with random jitter, capped at half the refresh time. failureCount
 * carries state between results, and cancelScheduledRegistrations removes both the alarm and the
 * queued handler messages.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cysadex.engine.AppService;

import java.util.Random;

/**
 * Class responsible for scheduling SIP registrations
 */
public final class RegistrationScheduler implements KoinComponent {
  public static final TaggedLogger LOG = new TaggedLogger(RegistrationScheduler.class);
  public final Random random;
  public final AppContext context;
  public final AlarmManager alarmManager;
  /**
   * Counts consecutive failed results since the last success and is reset to 0 on success.
   */
  public int failureCount;
  public final Intent registerIntent;
  /**
   * Request code 2586 with the register intent identifies this alarm. It is rebuilt with
   * FLAG_UPDATE_CURRENT so the newest registration_log extra is carried.
   */
  public PendingIntent pendingRegisterIntent;

  /**
   * Create a new registration scheduler.
   */
  public RegistrationScheduler(final AppContext context) {
    this.context = context;
    // AlarmManager must be available; a null service fails this check.
    Object systemService = context.getSystemService(AlarmManager.class);
    Intrinsics.checkNotNull(systemService);
    this.alarmManager = (AlarmManager) systemService;
    this.registerIntent = new Intent(context, AppService.class);
    this.registerIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER");
    this.pendingRegisterIntent = PendingIntent.getService(context,
        2586, this.registerIntent, 0);
    this.random = new Random();
  }

  public void cancelScheduledRegistrations() {
    this.alarmManager.cancel(this.pendingRegisterIntent);
    // The context is cast to MeetingSipCore to reach the app service; any other context type
    // throws here.
    AppService service = ((MeetingSipCore) this.context).appService;
    Intent intent = this.registerIntent;
    if (intent != null) {
      Handler handler = service.sipIntentHandler;
      Intrinsics.checkNotNullParameter(intent, "intent");
      // Removes only messages with what 1 whose obj is this same intent instance, which matches
      // what scheduleDelayedRegistration posts.
      handler.removeMessages(1, intent);
    }
    LOG.info("Cancelled scheduled registration attempts");
  }

  /**
   * Schedule a delayed registration
   */
  public void scheduleDelayedRegistration(long delay) {
    // Set before the PendingIntent is built, so the alarm carries this label. The later change to
    // the extra only affects the intent object posted to the handler.
    this.registerIntent.putExtra("registration_log", "Alarm Manager Callback");
    this.pendingRegisterIntent = PendingIntent.getService(
        this.context, 2586, this.registerIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    CallStatsService callStatsService = ((CallStatsService)getKoin().getScopeRegistry().getRootScope().get(
        Reflection.getOrCreateKotlinClass(CallStatsService.class), null,
        null));
    AlarmManager alarmManager = this.alarmManager;
    PendingIntent pendingRegisterIntent = this.pendingRegisterIntent;
    Intrinsics.checkNotNullParameter(alarmManager, "alarmManager");
    // Type 2 is ELAPSED_REALTIME_WAKEUP, measured on the same clock as elapsedRealtime, and the
    // alarm may fire even in idle mode. For example, delay 60000 fires about a minute from now.
    alarmManager.setExactAndAllowWhileIdle(2, SystemClock.elapsedRealtime() + delay, pendingRegisterIntent);
    this.registerIntent.putExtra("registration_log", "Delayed Start Command");
    AppService service = ((MeetingSipCore) this.context).appService;
    Intent intent = this.registerIntent;
    // The handler copy is posted 500 ms after the alarm time; delay 0 posts it at 500 ms.
    long delayWithMargin = delay + 500;
    if (intent != null) {
      StringBuilder sb2 = CommonUtils.newStringBuilder("onDelayedStartCommand with intent: ");
      sb2.append(intent.getAction());
      sb2.append(" withDelay: ");
      sb2.append(delayWithMargin);
      AppService.log.info(sb2.toString());
      Handler handler = service.sipIntentHandler;
      Intrinsics.checkNotNullParameter(intent, "intent");
      Message message = handler.obtainMessage();
      Intrinsics.checkNotNullExpressionValue(message, "obtainMessage()");
      // what 1 is the value cancelScheduledRegistrations removes; arg1 is set as it stands.
      message.arg1 = 2988;
      message.obj = intent;
      message.what = 1;
      // sendMessageDelayed returns false when the handler's looper is exiting, and that case is
      // only logged.
      if (!handler.sendMessageDelayed(message, delayWithMargin)) {
        ServiceIntentHandler.log.error("Unable to send message to handler thread");
      }
    }
  }

  /**
   * Handle a registration result by scheduling a registration appropriately
   */
  public void handleRegistrationResult(final int refreshTimeInSeconds, boolean success) {
    if (success) {
      LOG.info("Resetting registration failure count");
      this.failureCount = 0;
      // A refresh time of 3600 s gives (3600 - 90) * 1000 = 3,510,000 ms.
      long delay = ((long)(refreshTimeInSeconds - 90)) * 1000;
      scheduleDelayedRegistration(delay);
      LOG.info("Scheduled normal registration in " + delay + " ms");
    } else {
      // Registration failed; handle appropriately
      this.failureCount++;
      // Only the first consecutive failure retries right away, by sending the PendingIntent now
      // instead of scheduling it.
      if (this.failureCount <= 1) {
        // Try again immediately
        StringBuilder sb = CommonUtils.newStringBuilder("Registration failure number ");
        sb.append(this.failureCount);
        sb.append("; retrying immediately");
        LOG.info(sb.toString());
        try {
          // Retry immediately
          this.registerIntent.putExtra("registration_log", "Immediate retry");
          this.pendingRegisterIntent = PendingIntent.getService(
              this.context, 2586, this.registerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          this.pendingRegisterIntent.send();
        } catch (PendingIntent.CanceledException e) {
          // Schedule a delayed registration in case the above immediate retry failed
          scheduleDelayedRegistration(0);
          LOG.errorWithStack("SIP Registration intent has been cancelled", e);
        }
      } else {
        // Failed again; back off
        int jitter = this.random.nextInt(21) - 10;  // Jitter range of [-10, 10] seconds
        // Failure 3 with refresh 3600 and jitter -4 gives (min(60, 1800) - 4) * 1000 = 56,000 ms.
        // From failure 61 onward, the refresh/2 cap (integer division) applies.
        long delay = ((long)Math.min((this.failureCount - 1) * 30, refreshTimeInSeconds/2) + jitter) * 1000;
        scheduleDelayedRegistration(delay);
        StringBuilder sb = CommonUtils.newStringBuilder("Registration failure number ");
        sb.append(this.failureCount);
        sb.append("; scheduled retry ");
        sb.append("for ");
        sb.append(delay);
        sb.append(" ms");
        LOG.info(sb.toString());
      }
    }
  }

  @Override
  public Koin getKoin() {
    // Satisfies KoinComponent; scheduleDelayedRegistration resolves the call stats service through
    // it.
    return KoinJavaComponent.getKoin();
  }
}
