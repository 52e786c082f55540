/*
 * Kotlin Random backed by ThreadLocalRandom; getImpl fetches the current thread's instance on
 * every call, so each thread uses its own generator.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "ThreadLocalRandom.current()");
        return current;
    }
}
