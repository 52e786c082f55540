package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

public final class KoinContextHolder2 implements KoinComponent {
    /**
     * The context is checked but not stored. Koin lookups use the global container.
     */
    public KoinContextHolder2(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
