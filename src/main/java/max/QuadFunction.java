package max;

import kotlin.jvm.functions.Function4;

/** A function of four values, as the mappers that combine four LiveData sources implement it. */
public interface QuadFunction extends Function4<Object, Object, Object, Object, Object> {
}
