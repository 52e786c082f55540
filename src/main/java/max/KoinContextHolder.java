/*
 * Pairs a MeetingSipCore with access to the global Koin instance, so code that holds it can
 * resolve Koin definitions. The core must be non-null at construction.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
public final class KoinContextHolder implements KoinComponent {
    public final MeetingSipCore context;
    public static final TaggedLogger LOGGER = new TaggedLogger(KoinContextHolder.class);

    public KoinContextHolder(MeetingSipCore meetingSipCore) {
        Intrinsics.checkNotNullParameter(meetingSipCore, "context");
        this.context = meetingSipCore;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
