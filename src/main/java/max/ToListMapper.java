/*
 * Stateless RxJava mapping function, shared through INSTANCE, that casts its input to List;
 * non-list input throws ClassCastException.
 */
package max;

import io.reactivex.functions.Function;

import java.util.List;

public final class ToListMapper<T, R> implements Function {
    public static final ToListMapper INSTANCE = new ToListMapper();

    @Override
    public Object apply(Object o) {
        return (List) o;
    }
}
