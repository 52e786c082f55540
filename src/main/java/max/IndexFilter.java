/*
 * RxJava predicate over MainActivity: kind 0 passes items while the phone tab exists and kind 1
 * while the chat tab exists, with -1 meaning the tab is absent. The Integer item is only
 * null-checked and never compared.
 */
package max;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;
import com.cysadex.main.frontend.MainActivity;

public final class IndexFilter<T> implements Predicate {
    public final int kind;
    public final Object mainActivity;

    @Override
    public final boolean test(Object t) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((Integer) t, "it");
                return ((MainActivity) this.mainActivity).phoneTabIndex != -1;
            case 1:
                Intrinsics.checkNotNullParameter((Integer) t, "it");
                return ((MainActivity) this.mainActivity).chatTabIndex != -1;
            default:
                throw null;
        }
    }

    public IndexFilter(int i, Object obj) {
        this.kind = i;
        this.mainActivity = obj;
    }
}
