/*
 * Builds the ongoing call notification and decides whether it should be shown at all.
 * createNotificationBuilder picks a channel and applies shared settings, then buildNotification
 * adds title, avatar and either answer and reject actions or a call-duration chronometer.
 * activeCallId records the incoming call last notified, which shouldNotify uses to suppress
 * duplicates and cancelNotifications resets. setCallState separately updates the mailbox
 * registration entry under a lock on the repository.
 */
package max;

import androidx.core.app.NotificationCompat;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;

import java.util.List;

public class CallNotifier {
    public final Context context;
    public final NotificationManager notificationManager;
    public final PpsDataStore mailboxProvider;

    public static final TaggedLogger LOG = new TaggedLogger(CallNotifier.class);
    /**
     * Holds -1 when no incoming call notification is active; it is set by buildNotification and
     * reset by cancelNotifications.
     */
    public int activeCallId = -1;
    public Notification pendingNotification;
    public int notificationId;

    public CallNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mailboxProvider = KoinJavaComponent.get(PpsDataStore.class);
    }

    /**
     * Resetting activeCallId lets the next incoming call pass shouldNotify again; both fixed
     * notification ids are then cancelled.
     */
    public void cancelNotifications() {
        this.activeCallId = -1;
        this.notificationManager.cancel(101);
        this.notificationManager.cancel(102);
    }

    /**
     * Returns null when an incoming call should not be notified; otherwise it changes and returns
     * the same builder that was passed in. callId is compared against the call's own id in
     * shouldNotify.
     */
    public final NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder, Intent intent, CallSession call, int callId) {
        String displayName = call.getDisplayName();
        NotificationAvatar avatar = new NotificationAvatar(this.context, call.getContactPhoto(), displayName);
        String hashed;
        Intent intent2;
        PendingIntent answerIntent;
        String title;
        String hashedTitle;
        if (call.isIncomingSetup()) {
            int tappedCallId = call.callId;
            // With activeCallId 3, a call whose id is 3 and a callId of 5, both checks fail and
            // the builder becomes null; with callId 3 the notification is built.
            if (shouldNotify(tappedCallId, callId)) {
                // The answer action and call id are set on a clone, so the caller's intent is left
                // unchanged.
                intent2 = (Intent) intent.clone();
                intent2.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.ANSWER_CALL");
                intent2.putExtra("EXTRA_ANSWER_CALL_ID", tappedCallId);
                answerIntent = PendingIntent.getService(this.context, 0, intent2, 134217728);
                title = this.context.getString(R.string.call_status_incoming_from, displayName);
                // The hashed display name is used only for the logged title, so the plain name is
                // never passed to the logger.
                hashed = PrivacyHasher.hashWithSalt(displayName);
                hashedTitle = this.context.getString(R.string.call_status_incoming_from, hashed);
                builder.setContentTitle(title);
                builder.setLargeIcon(avatar.getAvatarBitmap());
                builder.addAction(R.drawable.meeting_cancel_small, this.context.getString(R.string.notify_incoming_call_reject_button), createRejectIntent(tappedCallId));
                builder.addAction(R.drawable.meeting_confirm_small, this.context.getString(R.string.notify_incoming_call_answer_button), answerIntent);
                // The call id indexes the diversions array directly, so it must be a valid index
                // or the lookup throws.
                String userVisibleString = KoinJavaComponent.get(CallDiversions.class).diversions[tappedCallId].text;
                if (userVisibleString != null) {
                    LOG.info("We have diversion information so add it to the notification");
                    builder.setContentText(this.context.getString(R.string.incoming_call_notification_via_text, userVisibleString));
                }
                // Recording this call makes later rebuilds for it with a different callId return
                // null.
                this.activeCallId = tappedCallId;
                LOG.logNotification(intent, null, hashedTitle);
            } else {
                builder = null;
            }
        } else {
            title = this.context.getString(R.string.notify_call_title, displayName);
            hashedTitle = this.context.getString(R.string.notify_call_title, PrivacyHasher.hashWithSalt(displayName));
            builder.setContentTitle(title);
            builder.setContentText(this.context.getString(R.string.notification_call_return_to_call));
            builder.setLargeIcon(avatar.getAvatarBitmap());
            if (call.isConnected()) {
                // Backdates the start time by the call length, treated as milliseconds: at now
                // 100000 with a 30000 length, the chronometer starts from 70000 and shows 0:30.
                long connectionAt = System.currentTimeMillis() - call.getCallLength();
                builder.setWhen(connectionAt);
                builder.setUsesChronometer(true);
            }
            LOG.logNotification(intent, null, hashedTitle);
        }
        return builder;
    }

    /**
     * Builds an explicit service intent to AppService with the reject action and the call id in
     * the CALL_ID extra.
     */
    public final PendingIntent createRejectIntent(int callId) {
        Intent intent = new Intent(this.context, AppService.class)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REJECT").putExtra("CALL_ID", callId);
        return PendingIntent.getService(this.context, 0, intent, 134217728);
    }

    /**
     * Needs at least two entries, and only the first two are examined. If both are incoming, the
     * earlier start time wins and a tie goes to the second (start 500 and 400 picks the second).
     * If neither is incoming, it returns null.
     */
    public final CallSession pickCallToNotify(List<CallSession> calls) {
        CallSession a = calls.get(0);
        CallSession b = calls.get(1);
        boolean a_incoming = a.isIncomingSetup();
        boolean b_incoming = b.isIncomingSetup();
        CallSession result;
        if (a_incoming && b_incoming) {
            result = a.getStartTime() < b.getStartTime() ? a : b;
        } else if (a_incoming) {
            result = a;
        } else if (b_incoming) {
            result = b;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Heads-up builders use the waiting-call or incoming-call channel, and each is set up before
     * its id is read; all others use "call_channel". Every builder gets the same group, ongoing
     * flag and small icon.
     */
    public final NotificationCompat.Builder createNotificationBuilder(boolean isHeadsUp, boolean isWaitingCall) {
        String channelId;
        if (isHeadsUp) {
            if (isWaitingCall) {
                Context ctx = this.context;
                TaggedLogger settingsLog = AppSettings.LOG;
                Intrinsics.checkNotNullParameter(ctx, "context");
                AppSettings.channelSetup.ensureWaitingCallChannel(ctx);
                channelId = AppSettings.waitingCallChannelId;
            } else {
                Context ctx = this.context;
                TaggedLogger settingsLog = AppSettings.LOG;
                Intrinsics.checkNotNullParameter(ctx, "context");
                AppSettings.channelSetup.checkIncomingCallChannel(ctx);
                channelId = AppSettings.incomingCallChannelId;
            }
        } else {
            channelId = "call_channel";
        }

        LOG.infoAll("Returning notification compat builder using channelId ", channelId, ", isHeadsUp? ", Boolean.valueOf(isHeadsUp), ", isWaitingCall? ", Boolean.valueOf(isWaitingCall));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
        builder.setGroup("call_group");
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.notify_icon_in_call_network_ok);
        return builder;
    }

    /**
     * The lock on the repository makes reading, creating and storing the mailbox entry one step.
     * If the current mailbox is not a RegistrationRepository.Entry, a new entry for the username
     * is used instead.
     */
    public void setCallState(NotificationState notifyState) {
        String username = this.mailboxProvider.getUsername();
        RegistrationRepository registrationRepo = KoinJavaComponent.get(RegistrationRepository.class);
        synchronized (registrationRepo) {
            Intrinsics.checkNotNullParameter(notifyState, "state");
            String message = "send " + notifyState + " for mailboxNumber " + username;
            MailboxNotificationManager.MailboxEntry current = registrationRepo.getMailbox();
            RegistrationRepository.Entry entry = (RegistrationRepository.Entry) (!(current instanceof RegistrationRepository.Entry) ? null : current);
            if (entry == null) {
                entry = registrationRepo.new Entry(username);
            }

            // Writes back only when the state actually changes, and any state other than ACTIVE
            // also clears persistent.
            if (notifyState != entry.getState()) {
                synchronized (entry) {
                    Intrinsics.checkNotNullParameter(notifyState, "<set-?>");
                    entry.state = notifyState;
                }

                if (notifyState != NotificationState.ACTIVE) {
                    entry.persistent = false;
                }

                registrationRepo.setMailbox(entry);
            }
        }
    }

    /**
     * Returns true when the two ids match or the first id differs from the active one; with
     * activeCallId at -1, any non-negative id passes.
     */
    public final boolean shouldNotify(int firstCallId, int secondCallId) {
        return firstCallId == secondCallId || firstCallId != this.activeCallId;
    }
}
