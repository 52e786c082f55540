// Stand-in for the installation identity service behind IdentityProvider, which cannot be had:
// the id is a random UUID kept in this app's preferences, the token a random value kept for an hour.
package max;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.UUID;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;

public final class InstallationIdentity implements IdentityProvider {
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 60L * 1000L;

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();
    private IdentityToken token;

    public InstallationIdentity(Context context) {
        this.prefs = context.getSharedPreferences("installation_identity", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized Deferred<String> getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return CompletableDeferredKt.CompletableDeferred(id);
    }

    @Override
    public synchronized Deferred<IdentityToken> getToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.isExpired(now)) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            token = new IdentityToken(Base64.encodeToString(bytes, Base64.NO_WRAP), now + TOKEN_LIFETIME_MILLIS);
        }
        return CompletableDeferredKt.CompletableDeferred(token);
    }
}
