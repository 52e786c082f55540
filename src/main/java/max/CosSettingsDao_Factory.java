/*
 * Koin gets a new CosSettingsDao each time this definition body runs; the scope and parameters are
 * only null-checked, never read.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

import com.cysadex.database.AppDatabase;

public final class CosSettingsDao_Factory extends Lambda implements Function2 {
    public static final CosSettingsDao_Factory INSTANCE = new CosSettingsDao_Factory();

    public CosSettingsDao_Factory() {
        super(2);
    }

    /**
     * Koin definition body: the CoS DAO over the app's Room database and its RawCos DAO.
     */
    @Override
    public Object invoke(Object receiver, Object parameters) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The database comes from AppDatabase's companion rather than from the Koin scope, and the
        // DAO argument is taken from that same database.
        AppDatabase database = AppDatabase.Companion.getInstance();
        return new CosSettingsDao(database, database.settingsDao());
    }
}
