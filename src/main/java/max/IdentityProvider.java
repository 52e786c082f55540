/*
 * Declares asynchronous lookups of an id string and an identity token, each returned as a
 * coroutine Deferred.
 */
package max;

import kotlinx.coroutines.Deferred;

public interface IdentityProvider
{
    Deferred<String> getId();
    Deferred<IdentityToken> getToken(boolean forceRefresh);
}
