/*
 * Closeable interface over persisted events and their transport contexts; SaveTask calls W with a
 * transport context and an event before scheduling work for that context.
 */
package max;

import java.io.Closeable;

public interface EventStore extends Closeable {
    void I(Iterable<PersistedEvent> iterable);

    void k(Iterable<PersistedEvent> iterable);

    int b();

    long E(TransportContext transportContext);

    boolean G(TransportContext transportContext);

    Iterable<PersistedEvent> N(TransportContext transportContext);

    Iterable<TransportContext> p();

    PersistedEvent W(TransportContext transportContext, EventInternal event);

    void m(TransportContext transportContext, long value);
}
