/*
 * A no-argument function returning Unit, built with kind 0 (NOOP) or kind 1 (NOOP_ALT). Invoking
 * one built with any other kind throws a NullPointerException through throw null.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class UnitFunction extends Lambda implements Function0 {
    public static final UnitFunction NOOP = new UnitFunction(0);
    public static final UnitFunction NOOP_ALT = new UnitFunction(1);

    public final int kind;

    public UnitFunction(final int kind) {
        super(0);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }
}
