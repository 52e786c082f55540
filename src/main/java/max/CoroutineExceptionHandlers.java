/*
 * Collects every CoroutineExceptionHandler registered through the Java ServiceLoader once, at
 * class initialisation. It also provides a last-resort routine that passes an uncaught coroutine
 * exception to each of those handlers in turn and then to the current thread's uncaught exception
 * handler. A handler that throws is reported to the thread handler, and the loop continues with
 * the rest.
 */
package max;

import kotlin.ExceptionsKt;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineExceptionHandlers {
  public static final List<CoroutineExceptionHandler> handlers;

  static {
    // Discovery uses the handler interface's own class loader. The resulting list is built once
    // and not refreshed.
    Iterator iterator = ServiceLoader.load(CoroutineExceptionHandler.class,
        CoroutineExceptionHandler.class.getClassLoader()).iterator();
    Intrinsics.checkNotNullParameter(iterator, "$this$asSequence");
    // constrainOnce allows the iterator-backed sequence to be walked a single time, and toList
    // consumes it immediately.
    handlers = SequencesKt.toList(SequencesKt.constrainOnce(new IteratorIterable(iterator)));
  }

  public static final void handleUncaughtException(CoroutineContext context,
      Throwable exception) {
    Iterator it = handlers.iterator();
    while (it.hasNext()) {
      CoroutineExceptionHandler handler = (CoroutineExceptionHandler)it.next();
      try {
        handler.handleException(context, exception);
      } catch (Throwable e) {
        Thread currentThread = Thread.currentThread();
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
        // A handler that rethrows the same exception has it reported unchanged. Any other failure
        // is wrapped, with the original attached as suppressed, so both reach the thread handler.
        Throwable wrappedException = e == exception
            ? exception
            : new RuntimeException("Exception while trying to handle coroutine exception", e);
        if (wrappedException != exception) {
          ExceptionsKt.addSuppressed(wrappedException, exception);
        }
        uncaughtExceptionHandler.uncaughtException(currentThread, wrappedException);
      }
    }
    // Reached after the loop, including when no handlers were found, so the thread handler still
    // sees the exception.
    Thread currentThread2 = Thread.currentThread();
    currentThread2.getUncaughtExceptionHandler()
        .uncaughtException(currentThread2, exception);
  }
}
