/*
 * Zero-argument function that returns a one-entry map from ra3.f to an nl3 holding the text
 * "Deprecated in Java"; each invoke builds a new map.
 */
package max;

import kotlin.Pair;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.collections.MapsKt;
public final class DeprecatedValueInitializer extends Lambda implements Function0 {
    public static final DeprecatedValueInitializer INSTANCE = new DeprecatedValueInitializer();

    public DeprecatedValueInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        ra3 instance = ra3.k;
        yh3 argumentName = ra3.f;
        nl3 value = new nl3("Deprecated in Java");
        return MapsKt.mapOf(new Pair<>(argumentName, value));
    }
}
