/*
 * A Koin definition lambda that creates an AudioRouteManager from the Android context of the scope
 * and the BrandingUtils resolved from that same scope. The definition parameters are checked for
 * null but not otherwise used.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the AudioRouteManager.
 */
public final class AudioRouteManager_Factory extends Lambda implements Function2 {
    public static final AudioRouteManager_Factory INSTANCE = new AudioRouteManager_Factory();

    public AudioRouteManager_Factory() {
        // Arity 2 matches Function2: the scope receiver and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // BrandingUtils is looked up with no qualifier and no parameters.
        return new AudioRouteManager(ModuleExtKt.androidContext(scope), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
