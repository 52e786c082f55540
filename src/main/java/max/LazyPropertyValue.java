/*
 * Runs the initializer on the first getValue call and caches the result. A null result is cached
 * as the EMPTY_LOCK marker, so later calls return null without running the initializer again.
 */
package max;

import kotlin.jvm.functions.Function0;
public class LazyPropertyValue<T> extends ComponentHolder<T> {
    public volatile Object cachedValue = null;
    public final Function0<T> initializer;

    public LazyPropertyValue(Function0<T> function0) {
        // A null initializer fails at construction rather than on the first getValue.
        if (function0 == null) {
            String format = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "initializer", "kotlin/reflect/jvm/internal/ReflectProperties$LazyVal", "<init>");
            throw new IllegalArgumentException(format);
        }
        this.initializer = function0;
    }

    public T getValue() {
        T t = (T) this.cachedValue;
        if (t == null) {
            t = this.initializer.invoke();
            this.cachedValue = t == null ? ComponentHolder.EMPTY_LOCK : t;
        } else if (t == ComponentHolder.EMPTY_LOCK) {
            return null;
        }
        return t;
    }
}
