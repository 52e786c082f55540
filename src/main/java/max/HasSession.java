/*
 * Anything that can supply a coroutine context through getSession.
 */
package max;

public interface HasSession {
    kotlin.coroutines.CoroutineContext getSession();
}
