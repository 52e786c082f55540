package max;

import android.content.ContentValues;

/**
 * The logged-in account as the engine hands it to the screens
 * (ServiceBinderInterface.getAccountInterface()). MailboxSettingsManager implements it.
 */
public interface AccountInterface {
    /** Asks the mailbox to download its settings again when they are stale, or at once when forced. */
    void refreshSettingsIfStale(boolean forced);

    /** The outgoing call method stored for the mailbox, or null when no calling feature is enabled. */
    CallMethod getOutgoingCallType();

    /** The current mailbox's stored values. */
    ContentValues getMailboxValues();

    void updateMailboxValues(ContentValues values);

    void uploadAvatar(String newAvatar, SettingsCallbacks.SendCallback callback);

    boolean isPrimaryPhoneEnabled();

    void changeOutgoingCallerId(OutgoingCallerIdOption outgoingCallerId, SettingsCallbacks.SendCallback callback);

    String getDisplayName();

    String getWebCollabToken();

    void refreshAccount();

    void changePassword(String oldPassword, String newPassword, SettingsCallbacks.SendCallback callback);

    boolean hasCrmServices();

    void clearZoomIdentity();

    /** Logs the user out for the reason, once any meeting or call in progress allows it. */
    void logoutFromZoom(LogoutReason logoutReason);

    void logOut(String reason);

    void requestMailboxSync();

    ContentValues getMailboxByNumber(String mailboxNumber);

    void setShowStt(boolean showStt);

    BcmState getVoicemailConfig() throws MailboxException;

    void changeSecurityEmail(String newSecurityEmail, boolean allowEmailLogin, String password, SettingsCallbacks.SendCallback callback);

    String getAccountAddress();

    boolean isCometPollingAllowed();

    String getUsername();

    void requestCometSync();

    /** Throws when no mailbox is logged in (account gone or needing its password again). */
    void ensureLoggedIn() throws MailboxException;

    /** Asks the mailbox to upload the recorded critical error. */
    void onCriticalError();
}
