/*
 * Holds one unique coroutine Symbol named NO_DECISION that stands for no decision having been
 * made.
 */
package max;

import kotlinx.coroutines.internal.Symbol;

public final class Decisions {
    public static final Object noDecision = new Symbol("NO_DECISION");
}
