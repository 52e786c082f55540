/*
 * Gives Koin access through the global container. The constructor only checks context for null and
 * does not keep it, so a null context throws.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

public final class GlobalKoinComponent implements KoinComponent {
    public GlobalKoinComponent(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
