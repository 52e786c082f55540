package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;

/**
 * Whether the user changed ICM settings on this device that still wait to be sent: the mailbox
 * setting "key.clientChange". Writers lock this object around the flag.
 */
public final class ClientChangeState {
    public static final ClientChangeState INSTANCE = new ClientChangeState();

    private ClientChangeState() {
    }

    public synchronized boolean isActive() {
        MailboxSettings settings = (MailboxSettings) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(MailboxSettings.class), null, null);
        return settings.getBoolean("key.clientChange");
    }
}
