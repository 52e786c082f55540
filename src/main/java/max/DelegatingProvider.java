/*
 * Kotlin no-argument function that returns the wrapped provider cast to ProvidedValue for kinds 0
 * and 1; any other kind throws NullPointerException when invoked.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class DelegatingProvider extends Lambda implements Function0 {
    public final int kind;
    public final Object provider;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (ProvidedValue) this.provider;
            case 1:
                return (ProvidedValue) this.provider;
            default:
                throw null;
        }
    }

    /**
     * A non-null object that is not a ProvidedValue makes invoke throw ClassCastException.
     */
    public DelegatingProvider(int i, Object obj) {
        super(0);
        this.kind = i;
        this.provider = obj;
    }
}
