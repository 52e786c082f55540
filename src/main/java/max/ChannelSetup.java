/*
 * Declares one create or check call per notification channel, plus deleteChannel to remove a
 * channel by id and restoreStoredChannels. Every method takes a Context; checkVoicemailChannel
 * also takes a database adapter and a mailbox id.
 */
package max;

import android.content.Context;

/**
 * Creates and keeps the app's Android notification channels; NotificationChannelManager is the
 * implementation.
 */
public interface ChannelSetup {
    void ensureWaitingCallChannel(Context context);

    void createPersistentChannel(Context context);

    void createDiagsUploadChannel(Context context);

    void checkImChannel(Context context);

    void createOngoingCallChannel(Context context);

    void createLogoutChannel(Context context);

    void checkIncomingCallChannel(Context context);

    void deleteChannel(Context context, String oldChannelId);

    void createPasswordExpiredChannel(Context context);

    void createForwardVoicemailChannel(Context context);

    void restoreStoredChannels(Context context);

    void createMissedCallChannel(Context context);

    void createRatingChannel(Context context);

    void checkVoicemailChannel(Context context, DatabaseAdapter databaseAdapter, long mailboxId);
}
