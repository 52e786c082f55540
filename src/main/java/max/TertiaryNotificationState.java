/*
 * refresh() resolves the notify service from Koin's root scope, asks it for the active mailbox
 * entry, and stores the notification that entry builds along with a flag saying whether there is
 * one. getChannelKind puts it on the generic channel.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;

/**
 * The generic notification (NotificationController's genericNotification): built from the
 * notify service's active mailbox entry, absent while there is none.
 */
public final class TertiaryNotificationState extends EngineNotification {

    public TertiaryNotificationState(AppContext context) {
        super(context);
    }

    @Override
    public void refresh() {
        // The root scope is queried on every refresh, and the NotifyService definition is used as
        // a MailboxNotificationManager.
        MailboxNotificationManager provider = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null);
        MailboxNotificationManager.MailboxEntry entry = provider.getMailbox();
        this.notification = entry != null ? entry.buildNotification(this.context) : null;
        // hasNotification is derived from notification, so both always describe the latest
        // refresh.
        this.hasNotification = this.notification != null;
    }

    @Override
    public ChannelKind getChannelKind() {
        return ChannelKind.GENERIC;
    }
}
