package max;

import com.cysadex.database.AppDatabase;

public final class DatabaseAccessor extends LambdaBase implements TwoArgFunction {
    public static final DatabaseAccessor INSTANCE = new DatabaseAccessor();

    public DatabaseAccessor() {
        super(2);
    }

    /**
     * Both arguments must be non-null. Returns the settings DAO from
     * AppDatabase.Companion.getInstance(); nothing new is built here.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        KoinScope scope = (KoinScope) p1;
        KoinParameters params = (KoinParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return AppDatabase.Companion.getInstance().settingsDao();
    }
}
