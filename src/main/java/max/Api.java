/*
 * Describes an API as a name plus a ClientBuilder that creates its Client, with ApiOptions marker
 * types for the options a caller passes in. The constructor hands the builder and the key, each
 * with a message about a null value, to ov.h, then keeps the name and the builder. The key is not
 * stored. The generic C ties the builder and the key to the same client type, so a key for one
 * client kind cannot be paired with a builder for another.
 */
package max;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class Api<O extends Api.ApiOptions> {

    public static class ClientKeyBase<C extends Api.AnyClient> {
    }

    public final ClientBuilder<?, O> clientBuilder;

    public interface Client extends Api.AnyClient {
        void c(f30.c callbacks);
        boolean a();
        boolean e();
        void g(AccountAccessor accountAccessor, Set<Scope> set);
        void h();
        void i(f30.e callbacks);
        boolean f();
        boolean j();
        int k();
        Feature[] m();
        String b();
    }

    public interface AnyClient {
    }

    public <C extends Client> Api(String name, ClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        ov.h(clientBuilder, "Cannot construct an Api with a null ClientBuilder");
        ov.h(clientKey, "Cannot construct an Api with a null ClientKey");
        this.apiName = name;
        this.clientBuilder = clientBuilder;
    }

    public static class BuilderBase<T extends Api.AnyClient, O> {
    }

    /**
     * Subclasses supply buildClient, which receives the context, looper, settings, typed options
     * and two listeners, and returns a client of type T.
     */
    public static abstract class ClientBuilder<T extends Api.Client, O> extends BuilderBase<T, O> {
        public abstract T buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                      O options, t10 connectionCallbacks, EventListener connectionFailedListener);
    }

    /**
     * The options can carry an Account, a Google sign-in account, or nothing at all (NoOptions).
     */
    public interface ApiOptions {
        interface HasAccountOptions extends Api.ApiOptions {
            Account getAccount();
        }

        interface HasGoogleSignInOptions extends Api.ApiOptions {
            GoogleSignInAccount getGoogleSignInAccount();
        }

        final class NoOptions implements Api.ApiOptions {
        }
    }

    public static final class ClientKey<C extends Client> extends ClientKeyBase<C> {
    }

    public final String apiName;
}
