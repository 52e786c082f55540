package max;

import android.app.Notification;

/**
 * The SIP registration state of the mailbox, as one of the providers of the ongoing notification.
 * The current entry is the base class's activeMailbox; CallNotifier saves a new state into it
 * with setMailbox, which broadcasts the change.
 */
public final class RegistrationRepository extends MailboxNotificationManager {

    /** The registration state of one mailbox. */
    public final class Entry extends MailboxEntry {
        public NotificationState state = NotificationState.INACTIVE;

        /** Set while the registration is marked unreliable; cleared by any state but ACTIVE. */
        public boolean persistent;

        public Entry(String mailboxNumber) {
            super(mailboxNumber);
        }

        public NotificationState getState() {
            return state;
        }

        /** Shown by the ongoing notification only when this entry or its state is persistent. */
        @Override
        public Notification buildNotification(AppContext context) {
            return buildNotification(context, false);
        }

        /** With force, built for any state that has a title; null otherwise. */
        public Notification buildNotification(AppContext context, boolean force) {
            NotificationState current = state;
            if (current.titleId == -1 || !(force || persistent || current.isPersistent)) {
                return null;
            }
            String ticker = current.tickerId == -1 ? null : context.getString(current.tickerId);
            return MailboxEntry.Companion.buildPersistentNotification(context, context.getString(current.textId),
                    current.getTitle(context), ticker, current.iconId, true,
                    MailboxEntry.Companion.createLaunchIntent(context, null, null), null);
        }
    }

    /**
     * Marks the registration of this mailbox as unreliable (or no longer so), which makes its
     * notification persistent. Saves only when the flag changes.
     */
    public synchronized void markUnreliable(String mailboxNumber, boolean unreliable) {
        MailboxEntry current = activeMailbox;
        Entry entry = current instanceof Entry ? (Entry) current : new Entry(mailboxNumber);
        if (entry.persistent != unreliable) {
            synchronized (entry) {
                entry.persistent = unreliable;
            }
            setMailbox(entry);
        }
    }
}
