/*
 * Maps a value to true when it is non-null, so an empty string still gives true.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class NonNullStringMapper extends Lambda implements Function1 {
    public static final NonNullStringMapper instance = new NonNullStringMapper();

    public NonNullStringMapper() {
        super(1);
    }

    @Override
    public final Boolean invoke(Object o) {
        return ((String) o) != null;
    }
}
