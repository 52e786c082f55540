/*
 * Holds an account, a tag, a package name, sign-in settings and a read-only set of requested
 * scopes for API client calls. The constructor wraps the given scope set, always uses an empty
 * options map, and builds allScopes as a read-only copy of the scopes. The builder passes only its
 * account, scopes, package name and tag, together with the default sign-in settings.
 */
package max;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Contains the account, scopes, class associated with the API client calls.
 */
public final class ClientSettings {
    public final Account account;
    /**
     * Built as a separate copy of scopes. Because the options map is always empty, it holds the
     * same elements as scopes.
     */
    public final Set<Scope> allScopes;
    public final Set<Scope> scopes;
    public final String tag;
    /**
     * Not set by the constructor, so it starts as null.
     */
    public Integer sessionId;
    public final String realClientPackageName;
    public final SignInSettings clientCallbacks;
    public final Map<Api<?>, OptionsEntry> optionsMap;

    /**
     * Builder for {@link ClientSettings}.
     */
    public static final class Builder {
        public Account account;
        public String tag;
        public String realClientPackageName;
        public CompactSet<Scope> scopes;

        public final ClientSettings build() {
            return new ClientSettings(this.account, this.scopes, null, 0, null, this.realClientPackageName, this.tag, SignInSettings.DEFAULT, false);
        }
    }

    public ClientSettings(final Account account, final Set<Scope> collection, final Map<Api<?>, OptionsEntry> map, final int n, final View view, final String realClientPackageName, final String tag, final SignInSettings clientCallbacks, final boolean b) {
        this.account = account;
        Set<Scope> emptySet;
        if (collection == null) {
            emptySet = Collections.emptySet();
        } else {
            // A read-only view over the caller's set, so later changes to that set show through
            // scopes but not through the copied allScopes.
            emptySet = Collections.unmodifiableSet(collection);
        }
        this.scopes = emptySet;
        // The map parameter is ignored. With an empty map, the loop below never runs.
        this.optionsMap = Collections.emptyMap();
        this.realClientPackageName = realClientPackageName;
        this.tag = tag;
        this.clientCallbacks = clientCallbacks;
        final HashSet hashSet = new HashSet<>(this.scopes);
        for (final OptionsEntry next : this.optionsMap.values()) {
            Objects.requireNonNull(next);
            hashSet.addAll((Collection)null);
        }
        this.allScopes = Collections.unmodifiableSet((Set<? extends Scope>)hashSet);
    }

    public static final class OptionsEntry {

    }

}
