/*
 * For the call carried by the chain, checks its state flags, asks its exchange finder for a codec,
 * wraps call, finder and codec in a j54 exchange stored on the call, and passes the request on
 * through a copy of the chain that carries the exchange. Failures from the finder are reported
 * back to it before being rethrown.
 */
package max;

import java.io.IOException;
import java.util.Objects;

public final class ConnectInterceptor implements c44
{
    /**
     * Shared single instance; the class has no instance state.
     */
    public static final ConnectInterceptor INSTANCE;

    @Override
    public m44 a(final c44.a chain) {
        try {
            final a64 realChain = (a64) chain;
            final l54 call = realChain.b;
            synchronized (call) {
                // The call must have w set and both v and u clear, otherwise IllegalStateException
                // is thrown.
                if (!call.w) {
                    throw new IllegalStateException("released".toString());
                }
                if (!!call.v) {
                    throw new IllegalStateException("Check failed.".toString());
                }
                if (!!call.u) {
                    throw new IllegalStateException("Check failed.".toString());
                }
            }
            final k54 exchangeFinder = call.q;
            Objects.requireNonNull(exchangeFinder);
            final f44 client = call.A;
            x54 codec;
            try {
                // The boolean argument is true for any method other than GET. An s54 is reported
                // to the finder with its l field and rethrown; a plain IOException is reported,
                // then wrapped in s54.
                codec = exchangeFinder.a(realChain.g, realChain.h, realChain.i, 0, client.q, !Objects.equals(realChain.f.c, "GET")).k(client, realChain);
            } catch (s54 e) {
                exchangeFinder.c(e.l);
                throw e;
            } catch (IOException e) {
                exchangeFinder.c(e);
                throw new s54(e);
            }
            final j54 exchange = new j54(call, call.m, exchangeFinder, codec);
            // The same exchange is stored in both t and y.
            call.t = exchange;
            call.y = exchange;
            synchronized (call) {
                call.u = true;
                call.v = true;
            }
            // Cancellation in x is checked only after the exchange is attached, so a cancelled
            // call still has t, y, u and v set.
            if (call.x) {
                throw new IOException("Canceled");
            }
            return a64.a(realChain, 0, exchange, null, 0, 0, 0, 61).b(realChain.f);
        } catch (Throwable thrown) {
            // Everything, checked IOException included, is rethrown unchanged through sneakyThrow,
            // since a() declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        INSTANCE = new ConnectInterceptor();
    }
}
