/*
 * Koin definition lambda that builds an AdditionalIdentitiesRepository from its DAO and the
 * CommPortalService, both resolved from the scope that invokes it.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
/**
 * Koin definition that builds an AdditionalIdentitiesRepository from scope lookups. The parameters
 * are only null-checked, never read.
 */
public final class AdditionalIdentitiesRepository_Factory extends Lambda implements Function2 {
    public static final AdditionalIdentitiesRepository_Factory INSTANCE = new AdditionalIdentitiesRepository_Factory();

    public AdditionalIdentitiesRepository_Factory() {
        // Arity 2: the receiving scope and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope $receiver = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        // Both dependencies are looked up by Kotlin class with no qualifier and no parameters
        // (null, null), the DAO first. The lookups run anew on each invoke.
        return new AdditionalIdentitiesRepository((AdditionalIdentityDao) $receiver.get(Reflection.getOrCreateKotlinClass(AdditionalIdentityDao.class), null, null), (CommPortalService) $receiver.get(Reflection.getOrCreateKotlinClass(CommPortalService.class), null, null));
    }
}
