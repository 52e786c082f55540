/*
 * Koin calls the shared INSTANCE with the scope and parameters, checks that both are not null, and
 * returns the rawCosDao of the app's AppDatabase. Nothing is taken from the scope.
 */
package max;

import com.cysadex.database.AppDatabase;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the favourites DAO (FavouriteDao) of the app's Room database.
 */
public final class FavouriteDao_Factory extends Lambda implements Function2 {
    public static final FavouriteDao_Factory INSTANCE = new FavouriteDao_Factory();

    public FavouriteDao_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The database comes from getInstance() at each call rather than from the Koin scope.
        return AppDatabase.Companion.getInstance().rawCosDao();
    }
}
