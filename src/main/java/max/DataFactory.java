package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class DataFactory extends Lambda implements Function2 {
    public static final DataFactory INSTANCE = new DataFactory();

    @Override
    public Object invoke(Object scope, Object params) {
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // Scope and parameters are only null-checked. Each call returns a new RatingRepository.
        return new RatingRepository();
    }

    public DataFactory() {
        super(2);
    }
}
