package max;

import android.content.Context;

public final class KoinContextHolder2 implements KoinComponent {
    /**
     * The context is checked but not stored. Koin lookups use the global container.
     */
    public KoinContextHolder2(final Context context) {
        Intrinsics.e(context, "context");
    }

    @Override
    public Koin getKoin() {
        return GlobalKoin.getGlobalKoin();
    }
}
