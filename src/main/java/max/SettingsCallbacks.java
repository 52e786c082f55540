package max;

/**
 * Data handed to the mailbox with a kick (MailboxManager.kickMailbox, WorkRequestManager.kick): a
 * request that reports its outcome to the caller's SendCallback.
 */
public interface SettingsCallbacks {
    /** Where the request's outcome goes; may be null. */
    SendCallback getSendCallback();

    /** Told whether a request sent to the server succeeded. */
    interface SendCallback {
        void onSuccess();

        /** @param reason the message to show the user; may be null */
        void onFailure(String reason);
    }
}
