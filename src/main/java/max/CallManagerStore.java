package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;

import org.json.JSONObject;

/**
 * The Easy Call Manager settings kept in the mailbox settings ("key.profile", "key.forward",
 * "key.forwardOnNoAnswer"). The server's ECM data updates them; user changes are marked with
 * "key.clientChange" for SendIcmWorkItem to send.
 */
public final class CallManagerStore {
    public static final TaggedLogger LOG = new TaggedLogger(CallManagerStore.class);
    public static final CallManagerStore instance = new CallManagerStore();

    /** The ECM data the server sent last, which a change is sent against. */
    public volatile JSONObject serverData;

    private CallManagerStore() {
    }

    private static MailboxSettings settings() {
        return (MailboxSettings) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(MailboxSettings.class), null, null);
    }

    /** The stored settings; an unknown or missing profile reads as DEFAULT. */
    public synchronized SimpleIcmSettings current() {
        MailboxSettings settings = settings();
        SimpleIcmSettings data = new SimpleIcmSettings();
        data.ecmMode = true;
        data.profile = SimpleIcmSettings.Profile.DEFAULT;
        String profile = settings.getString("key.profile");
        for (SimpleIcmSettings.Profile candidate : SimpleIcmSettings.Profile.values()) {
            if (candidate.name().equals(profile)) {
                data.profile = candidate;
            }
        }
        data.forwardingNumber = settings.getString("key.forward");
        data.forwardOnNoAnswer = settings.getBoolean("key.forwardOnNoAnswer");
        if (serverData != null) {
            data.rawData = serverData;
        }
        return data;
    }

    /** Stores the profile and forward number the server sent. */
    public synchronized void update(SimpleIcmSettings data) {
        serverData = data.rawData;
        MailboxSettings settings = settings();
        settings.putString("key.profile", data.profile == null ? null : data.profile.name());
        settings.putString("key.forward", data.forwardingNumber);
    }

    /** Puts back earlier settings, such as the last good data. */
    public synchronized void revert(SimpleIcmSettings data) {
        update(data);
        settings().putBoolean("key.forwardOnNoAnswer", data.forwardOnNoAnswer);
    }

    /** Marks the stored settings as changed here, so the next sync sends them. */
    public void sendToServer() {
        synchronized (ClientChangeState.INSTANCE) {
            settings().putBoolean("key.clientChange", true);
        }
    }
}
