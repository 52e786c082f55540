/*
 * A two-argument lambda taking a Koin Scope and DefinitionParameters. It checks that both are
 * non-null and returns the settings DAO from the AppDatabase singleton.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.database.AppDatabase;

public final class DatabaseAccessor extends Lambda implements Function2 {
    public static final DatabaseAccessor INSTANCE = new DatabaseAccessor();

    public DatabaseAccessor() {
        // Arity 2 matches the two parameters that invoke casts and checks.
        super(2);
    }

    /**
     * The shared INSTANCE holds no state, so the one object serves every call.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        Scope scope = (Scope) p1;
        DefinitionParameters params = (DefinitionParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return AppDatabase.Companion.getInstance().settingsDao();
    }
}
