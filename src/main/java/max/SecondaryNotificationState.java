/*
 * Keeps the voicemail notification in step with the mailbox. Each refresh looks up the
 * notification manager in Koin's root scope, rebuilds the notification from its current mailbox
 * entry, and clears both the notification and hasNotification when there is no entry.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;

/**
 * The voicemail notification (NotificationController's vmNotification): built from the
 * voicemail provider's active mailbox entry, absent while there is none.
 */
public final class SecondaryNotificationState extends EngineNotification {

    public SecondaryNotificationState(AppContext context) {
        super(context);
    }

    @Override
    public void refresh() {
        // The manager is resolved again on every refresh, under the VoicemailNotificationManager
        // key, and cast to MailboxNotificationManager.
        MailboxNotificationManager provider = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(VoicemailNotificationManager.class), null, null);
        MailboxNotificationManager.MailboxEntry entry = provider.getMailbox();
        this.notification = entry != null ? entry.buildNotification(this.context) : null;
        this.hasNotification = this.notification != null;
    }

    @Override
    public ChannelKind getChannelKind() {
        return ChannelKind.VOICEMAIL;
    }
}
