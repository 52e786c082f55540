/*
 * Koin definition body that builds a ConfigStore around the FavouriteDao resolved from the
 * receiver scope, after checking that the scope and parameters are non-null.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/** Koin definition: builds the ConfigStore single over the module's FavouriteDao. */
public final class ConfigStoreFromFavouriteDao_Factory extends Lambda implements Function2 {
    public static final ConfigStoreFromFavouriteDao_Factory INSTANCE = new ConfigStoreFromFavouriteDao_Factory();

    public ConfigStoreFromFavouriteDao_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The DAO is resolved by class with no qualifier or parameters. A scope with no
        // FavouriteDao definition makes this call fail.
        return new ConfigStore((FavouriteDao) scope.get(Reflection.getOrCreateKotlinClass(FavouriteDao.class), null, null));
    }
}
