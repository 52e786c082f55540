/*
 * Creates, checks and deletes the app's Android notification channels. Channels with fixed IDs are
 * created directly. The voicemail, IM, incoming call and waiting call channels instead get IDs
 * made of a prefix plus a random number; each ID is held both in a static field here and in the
 * matching AppSettings ID field. restoreStoredChannels rebinds those fields to channels the system
 * already has. The check methods then create a channel that is missing, or delete one whose sound
 * no longer matches and build a replacement under a new ID. Calling restoreStoredChannels first
 * lets the check methods reuse existing channels instead of adding one more.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.net.Uri;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Random;

public final class NotificationChannelManager implements ChannelSetup, KoinComponent {
    public static final TaggedLogger log = new TaggedLogger(NotificationChannelManager.class);
    /**
     * These static fields cache the four generated-ID channels and are shared by every instance.
     * Null means no channel is known yet in this process, and the matching check method creates
     * one in that case.
     */
    public static NotificationChannel vmChannel;
    public static NotificationChannel imChannel;
    public static NotificationChannel incomingCallChannel;
    public static NotificationChannel waitingCallChannel;
    /**
     * Resolves ImPreferences through PrefsLazyInit on the first getPrefs call. SYNCHRONIZED mode
     * makes concurrent first calls wait for a single resolution.
     */
    public final Lazy prefsLazy$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new PrefsLazyInit(this, null, null));

    @Override
    public void ensureWaitingCallChannel(Context context) {
        // The channel is created only when AppSettings reports enabled and none is cached. Its
        // sound is a bundled resource rather than a preference, so an existing channel is kept as
        // it is and is never compared or rebuilt.
        if (AppSettings.INSTANCE.isEnabled()) {
            NotificationChannel existing = waitingCallChannel;
            if (existing == null) {
                log.info("Create brand new waiting call notification channel");
                log.info("Create new waiting call notification channel");
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                Intrinsics.checkNotNull(nm);
                // A new random ID, for example waiting_call_channel plus 123 gives
                // waiting_call_channel123. It carries the prefix that restoreStoredChannels scans
                // for.
                String channelId = generateChannelId("waiting_call_channel");
                log.info("Generated Channel id " + channelId);
                AppSettings.waitingCallChannelId = channelId;
                // Importance 4 is NotificationManager.IMPORTANCE_HIGH.
                NotificationChannel channel = new NotificationChannel(AppSettings.waitingCallChannelId,
                        context.getString(R.string.incoming_call_waiting_notifications), 4);
                channel.setDescription(context.getString(R.string.incoming_call_waiting_notifications_desc));
                channel.enableLights(false);
                // Sound bundled as a raw resource of the app
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820545");
                log.info("Setting waiting call sound URI as " + uri);
                // Usage 6 is AudioAttributes.USAGE_NOTIFICATION_RINGTONE, the same usage given to
                // every custom channel sound in this class.
                channel.setSound(uri, new AudioAttributes.Builder().setUsage(6).build());
                log.info("Sound set successfully");
                nm.createNotificationChannel(channel);
                // The channel is cached only after registration returns. If registration throws,
                // the field stays null and a later call tries again, although the AppSettings ID
                // is already set.
                waitingCallChannel = channel;
            } else {
                existing.getId();
            }
        }
    }

    @Override
    @TargetApi(value=26)
    public void createPersistentChannel(Context context) {
        log.info("Create Persistent Notification Channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 2 is IMPORTANCE_LOW. This fixed-ID channel also has lights, vibration and the
        // launcher badge turned off.
        NotificationChannel channel = new NotificationChannel("persistent_channel", context.getString(R.string.persistent_notifications), 2);
        channel.setDescription(context.getString(R.string.peristent_notifications_desc));
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void createDiagsUploadChannel(Context context) {
        log.info("Create Diags Upload notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 4, IMPORTANCE_HIGH, with vibration on and lights off.
        NotificationChannel channel = new NotificationChannel("diags_upload_channel", context.getString(R.string.diags_upload_notifications), 4);
        channel.setDescription(context.getString(R.string.diags_upload_notifications_desc));
        channel.enableLights(false);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void checkImChannel(Context context) {
        // This does nothing unless AppSettings reports enabled. With no cached channel it creates
        // one and returns, so the sound comparison below only runs against a channel that already
        // exists.
        if (AppSettings.INSTANCE.isEnabled()) {
            if (imChannel == null) {
                log.info("Create brand new IM notification channel");
                createImChannel(context);
                return;
            }
            log.info("Check IM channel config is correct");
            Uri uri = imChannel.getSound();
            Uri uri2 = Uri.parse(getPrefs().getImSound());
            // A sound mismatch counts only while IM sound is enabled, so turning the sound off
            // leaves the existing channel unchanged. Intrinsics.areEqual treats two nulls as
            // equal.
            if (getPrefs().isImSoundEnabled() && !Intrinsics.areEqual(uri, uri2)) {
                log.info("Ringtone updated, delete existing channel and create new one");
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                Intrinsics.checkNotNull(nm);
                // The old channel is deleted first. createImChannel then generates a new ID,
                // because a channel recreated under a deleted ID comes back with its old settings.
                nm.deleteNotificationChannel(AppSettings.imChannelId);
                createImChannel(context);
            }
        }
    }

    @Override
    @TargetApi(value=26)
    public void createOngoingCallChannel(Context context) {
        log.info("Create Ongoing Call Notification Channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // A fixed-ID channel at importance 2, IMPORTANCE_LOW. No sound or vibration is set here.
        NotificationChannel channel = new NotificationChannel("call_channel", context.getString(R.string.call_notifications), 2);
        channel.setDescription(context.getString(R.string.call_notifications_desc));
        channel.enableLights(false);
        nm.createNotificationChannel(channel);
    }

    @Override
    @TargetApi(value=26)
    public void createLogoutChannel(Context context) {
        log.info("Create Logout Notification Channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 3 is IMPORTANCE_DEFAULT. Unlike the other fixed channels, no description is
        // set.
        NotificationChannel channel = new NotificationChannel("logout_channel", context.getString(R.string.logout_notification_channel_description), 3);
        channel.enableLights(false);
        channel.enableVibration(false);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void checkIncomingCallChannel(Context context) {
        if (AppSettings.INSTANCE.isEnabled()) {
            if (incomingCallChannel == null) {
                log.info("Create brand new incoming call notification channel");
                createIncomingCallChannel(context);
                return;
            }
            log.info("Check incoming call channel config is correct");
            Uri uri = incomingCallChannel.getSound();
            Uri uri2 = Uri.parse(getPrefs().getIncomingCallRingtone());
            // Unlike the IM check, there is no enabled flag, so any difference between the
            // channel's sound and the preferred ringtone triggers a rebuild.
            if (!Intrinsics.areEqual(uri, uri2)) {
                log.info("Ringtone updated, delete existing channel and create new one");
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                Intrinsics.checkNotNull(nm);
                nm.deleteNotificationChannel(AppSettings.incomingCallChannelId);
                createIncomingCallChannel(context);
            }
        }
    }

    @Override
    public Koin getKoin() {
        // Returns the global Koin instance, which PrefsLazyInit reaches through this component to
        // resolve ImPreferences.
        return KoinJavaComponent.getKoin();
    }

    @Override
    @TargetApi(value=26)
    public void deleteChannel(Context context, String oldChannelId) {
        log.info("Delete channel " + oldChannelId);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Only the system channel is removed. The static channel fields and the AppSettings IDs
        // are left unchanged.
        nm.deleteNotificationChannel(oldChannelId);
    }

    @Override
    @TargetApi(value=26)
    public void createPasswordExpiredChannel(Context context) {
        log.info("Create Password Expired Notification Channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 2, IMPORTANCE_LOW, with lights, vibration and the badge all off.
        NotificationChannel channel = new NotificationChannel("password_expired_channel", context.getString(R.string.password_expired_notifications), 2);
        channel.setDescription(context.getString(R.string.password_expired_notifications_desc));
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void createForwardVoicemailChannel(Context context) {
        log.info("Create Forward Voicemail notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // This ID begins with forwarding, so it matches none of the prefixes that
        // restoreStoredChannels looks for and is never removed there.
        NotificationChannel channel = new NotificationChannel("forwarding_voicemail_channel_ID", context.getString(R.string.forward_voicemail_notifications), 4);
        channel.setDescription(context.getString(R.string.forward_voicemail_notifications_desc));
        channel.enableLights(false);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
    }

    /**
     * Picks up the generated channels that already exist and deletes any extra channel of the same kind.
     */
    @Override
    @TargetApi(value=26)
    public void restoreStoredChannels(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // For each of the four prefixes, the first matching channel in the order the system
        // returns them is adopted while its field is null. Later matches are deleted unless their
        // ID equals the stored AppSettings ID. For example, im_channel12 followed by im_channel34
        // with imChannel null keeps im_channel12 and deletes im_channel34.
        for (NotificationChannel channel : nm.getNotificationChannels()) {
            String channelId = channel.getId();
            // The match is case-sensitive because ignoreCase is false. Fixed IDs such as
            // call_channel do not start with any of the four prefixes, so they fall through
            // untouched.
            if (StringsKt.startsWith(channelId, "voicemail_channel", false)) {
                log.info("Found existing VM channel: " + channelId);
                if (vmChannel == null) {
                    log.info("Updating stored VM channel");
                    vmChannel = channel;
                    AppSettings.voicemailChannelId = channelId;
                    continue;
                }
                // On a repeated call the cached channel's own ID equals the stored ID, so that
                // channel is kept and only strays are deleted.
                if (!Intrinsics.areEqual(channelId, AppSettings.voicemailChannelId)) {
                    log.warn("Have more than one VM channel, unexpected but clear up");
                    nm.deleteNotificationChannel(channelId);
                }
                continue;
            }
            if (StringsKt.startsWith(channelId, "im_channel", false)) {
                log.info("Found existing IM channel: " + channelId);
                if (imChannel == null) {
                    log.info("Updating stored IM channel");
                    imChannel = channel;
                    AppSettings.imChannelId = channelId;
                    continue;
                }
                if (!Intrinsics.areEqual(channelId, AppSettings.imChannelId)) {
                    log.warn("Have more than one IM channel, unexpected but clear up");
                    nm.deleteNotificationChannel(channelId);
                }
                continue;
            }
            if (StringsKt.startsWith(channelId, "incoming_call_channel", false)) {
                log.info("Found existing incoming call channel: " + channelId);
                if (incomingCallChannel == null) {
                    log.info("Updating stored incoming call channel");
                    incomingCallChannel = channel;
                    AppSettings.incomingCallChannelId = channelId;
                    continue;
                }
                if (!Intrinsics.areEqual(channelId, AppSettings.incomingCallChannelId)) {
                    log.warn("Have more than one incoming call channel, unexpected but clear up");
                    nm.deleteNotificationChannel(channelId);
                }
                continue;
            }
            if (StringsKt.startsWith(channelId, "waiting_call_channel", false)) {
                log.info("Found existing waiting call channel: " + channelId);
                if (waitingCallChannel == null) {
                    log.info("Updating stored waiting call channel");
                    waitingCallChannel = channel;
                    AppSettings.waitingCallChannelId = channelId;
                    continue;
                }
                if (!Intrinsics.areEqual(channelId, AppSettings.waitingCallChannelId)) {
                    log.warn("Have more than one waiting call channel, unexpected but clear up");
                    nm.deleteNotificationChannel(channelId);
                }
            }
        }
    }

    @Override
    public void createMissedCallChannel(Context context) {
        log.info("Create Missed Call Notification Channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 3 is IMPORTANCE_DEFAULT. The light color -16776961 is 0xFF0000FF, opaque
        // blue.
        NotificationChannel channel = new NotificationChannel("missed_call_channel", context.getString(R.string.missed_call_notifications), 3);
        channel.setDescription(context.getString(R.string.missed_call_notifications_desc));
        channel.enableLights(true);
        channel.setLightColor(-16776961);
        channel.enableVibration(false);
        // Passing a null sound and null attributes makes this channel silent.
        channel.setSound((Uri)null, null);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void createRatingChannel(Context context) {
        log.info("Create Rating notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // Importance 4, IMPORTANCE_HIGH, with vibration on.
        NotificationChannel channel = new NotificationChannel("rating_channel", context.getString(R.string.rating_notifications), 4);
        channel.setDescription(context.getString(R.string.rating_notifications_desc));
        channel.enableLights(false);
        channel.enableVibration(true);
        nm.createNotificationChannel(channel);
    }

    @Override
    public void checkVoicemailChannel(Context context, DatabaseAdapter databaseAdapter, long mailboxId) {
        if (AppSettings.INSTANCE.isEnabled()) {
            if (vmChannel == null) {
                log.info("Create brand new VM notification channel");
                createVoicemailChannel(context, databaseAdapter, mailboxId);
                return;
            }
            log.info("Check VM channel config is correct");
            // The wanted sound is the notify_sound column of the first row from queryMailboxes.
            // mailboxId plays no part in this query and is only passed on when the channel is
            // rebuilt.
            Uri uri = vmChannel.getSound();
            try {
                Cursor cursor = databaseAdapter.queryMailboxes();
                // A null cursor ends the check quietly and keeps the current channel.
                if (cursor == null) {
                    return;
                }
                // This try and catch closes the cursor on both paths: on failure it closes the
                // cursor with the exception and then rethrows it, and on success it closes with
                // null, as Kotlin's use block does.
                try {
                    if (cursor.moveToFirst()
                            && !Intrinsics.areEqual(uri, Uri.parse(cursor.getString(cursor.getColumnIndex("notify_sound"))))) {
                        log.info("Ringtone updated delete existing channel and create new one");
                        NotificationManager nm = context.getSystemService(NotificationManager.class);
                        Intrinsics.checkNotNull(nm);
                        nm.deleteNotificationChannel(AppSettings.voicemailChannelId);
                        createVoicemailChannel(context, databaseAdapter, mailboxId);
                    }
                } catch (Throwable exception) {
                    CloseableKt.closeFinally(cursor, exception);
                    throw exception;
                }
                CloseableKt.closeFinally(cursor, null);
            }
            catch (Exception exception) {
                // Any Exception from the query, the comparison, the delete or the rebuild is
                // logged here and not rethrown, so callers never see a failure from this check.
                log.warn("Caught exception checking if VM needs updating");
            }
        }
    }

    public void createImChannel(Context context) {
        log.info("Create new IM notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        // The new ID is stored in AppSettings before the channel exists. From here on,
        // checkImChannel deletes by this ID and restoreStoredChannels keeps it.
        AppSettings.imChannelId = generateChannelId("im_channel");
        log.info("Generated Channel id " + AppSettings.imChannelId);
        NotificationChannel channel = new NotificationChannel(AppSettings.imChannelId, context.getString(R.string.im_notifications), 4);
        channel.setDescription(context.getString(R.string.im_notifications_desc));
        channel.enableLights(true);
        channel.setLightColor(-16776961);
        // When IM sound is disabled, no sound call is made on the new channel.
        if (getPrefs().isImSoundEnabled()) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(6).build();
            String sound = getPrefs().getImSound();
            log.info("IM Setting custom sound as " + sound);
            channel.setSound(Uri.parse(sound), attributes);
        } else {
            log.info("IM sound disabled in preferences");
        }
        nm.createNotificationChannel(channel);
        // The cached channel is replaced, so later checks compare against the sound set above.
        imChannel = channel;
    }

    public void createIncomingCallChannel(Context context) {
        log.info("Create new incoming call notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        String channelId = generateChannelId("incoming_call_channel");
        log.info("Generated Channel id " + channelId);
        AppSettings.incomingCallChannelId = channelId;
        NotificationChannel channel = new NotificationChannel(AppSettings.incomingCallChannelId,
                context.getString(R.string.incoming_call_notifications), 4);
        channel.setDescription(context.getString(R.string.incoming_call_notifications_desc));
        channel.enableLights(false);
        // The preferred ringtone is always applied, with no enabled flag. This matches
        // checkIncomingCallChannel, which rebuilds on any mismatch.
        String ringtone = getPrefs().getIncomingCallRingtone();
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(6).build();
        log.info("Setting incoming call custom sound as " + ringtone);
        channel.setSound(Uri.parse(ringtone), attributes);
        log.info("Sound set successfully");
        nm.createNotificationChannel(channel);
        incomingCallChannel = channel;
    }

    public void createVoicemailChannel(Context context, DatabaseAdapter databaseAdapter, long mailboxId) {
        log.info("Create new VM notification channel");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intrinsics.checkNotNull(nm);
        String channelId = generateChannelId("voicemail_channel");
        log.info("Generated Channel id " + channelId);
        AppSettings.voicemailChannelId = channelId;
        NotificationChannel channel = new NotificationChannel(AppSettings.voicemailChannelId, context.getString(R.string.vm_notifications), 4);
        channel.setDescription(context.getString(R.string.vm_notifications_desc));
        channel.enableLights(true);
        channel.setLightColor(-16776961);
        // A mailboxId of -1 skips the lookup, so no sound call is made. Otherwise the first
        // mailbox row's notify_sound is used. A null value, an empty cursor or a failed lookup
        // also leaves the sound unset, and the channel is still created.
        if (mailboxId != -1L) {
            try {
                Cursor cursor = databaseAdapter.queryMailboxes();
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            String sound = cursor.getString(cursor.getColumnIndex("notify_sound"));
                            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(6).build();
                            if (sound != null) {
                                log.info("VM Setting custom sound as " + sound);
                                channel.setSound(Uri.parse(sound), attributes);
                            }
                            log.info("Sound set successfully");
                        }
                    } catch (Throwable exception) {
                        CloseableKt.closeFinally(cursor, exception);
                        throw exception;
                    }
                    CloseableKt.closeFinally(cursor, null);
                }
            }
            catch (Exception exception) {
                log.warn("Failed to use cursor to look up notification sound - use default");
            }
        }
        nm.createNotificationChannel(channel);
        // The cache is updated last, after registration succeeds.
        vmChannel = channel;
    }

    /**
     * Appends a random number to the given prefix.
     */
    public final String generateChannelId(String prefix) {
        // nextInt(9999999) yields 0 to 9999998. For example, prefix im_channel with 4711 gives
        // im_channel4711. A new Random is built on each call.
        return new StringBuilder(prefix).append(new Random().nextInt(9999999)).toString();
    }

    public final ImPreferences getPrefs() {
        // The first call resolves ImPreferences through Koin, and later calls return that same
        // instance.
        return (ImPreferences) prefsLazy$delegate.getValue();
    }
}
