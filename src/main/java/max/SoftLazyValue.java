/*
 * Lazily computes a value and keeps it behind a SoftReference, recomputing it when the reference
 * is cleared. A null result is cached as the EMPTY_LOCK marker, so a null value is not recomputed
 * while that reference lives.
 */
package max;

import kotlin.jvm.functions.Function0;
import java.lang.ref.SoftReference;

/**
 * 可懒加载软值
 * A {@link ComponentHolder} wrapping a lazily-created, softly-held value
 */
public class SoftLazyValue<T> extends ComponentHolder<T> implements Function0<T> {

    public volatile SoftReference<Object> cachedValue = null;
    public final Function0<T> initializer;

    /**
     * 带缓存的，对象的懒加载
     *
     * @param impl        缓存对象
     * @param initializer 提供缓存的仪器，会在使用时候初始化
     */
    public SoftLazyValue(T impl, Function0<T> initializer) {
        // A null initializer is rejected with IllegalArgumentException; a non-null impl seeds the
        // cache, so the first invoke needs no initializer call.
        if (initializer == null) {
            String format = String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "initializer", "kotlin/reflect/jvm/internal/ReflectProperties$LazySoftVal", "<init>"
            );
            throw new IllegalArgumentException(format);
        } else {
            this.initializer = initializer;
            if (impl != null) {
                cachedValue = new SoftReference<>(impl);
            }
        }
    }

    @Override
    public T invoke() {
        SoftReference<Object> ref = cachedValue;
        if (ref != null) {
            Object result = ref.get();
            // A cleared reference gives null here and falls through to recompute; the marker maps
            // back to a null result.
            if (result != null)
                return result == ComponentHolder.EMPTY_LOCK ? null : (T) result;
        }
        T initializerValue = this.initializer.invoke();
        cachedValue = new SoftReference(initializerValue == null ? EMPTY_LOCK : initializerValue);
        return initializerValue;
    }
}
