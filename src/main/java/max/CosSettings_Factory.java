/*
 * Every dependency is looked up from the Koin scope by its Kotlin class with no qualifier or
 * parameters, so each must already be defined in a scope this definition can see.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the CosSettings with class-of-service gating in force, over the scope's
 * branding, broadcaster, COS DAO and native telephony.
 */
public final class CosSettings_Factory extends Lambda implements Function2 {
    public static final CosSettings_Factory INSTANCE = new CosSettings_Factory();

    public CosSettings_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The CosSettings constructor runs loadCos before returning, so resolving CosSettings
        // blocks on a database read and, with smart client off, clears the locally cached
        // messages.
        return new CosSettings(true, (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null), (BroadcastSender) scope.get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null), (CosSettingsDao) scope.get(Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, null), (NativeCellCaller) scope.get(Reflection.getOrCreateKotlinClass(NativeCellCaller.class), null, null));
    }
}
