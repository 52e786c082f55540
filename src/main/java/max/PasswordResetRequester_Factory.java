/*
 * Koin definition lambda for PasswordResetRequester. On each invoke it resolves PrimaryBrandHolder
 * and BrandingUtils from the given scope, then passes the holder's instance and the BrandingUtils
 * to a new requester. The definition parameters are only null-checked.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a PasswordResetRequester over the primary brand holder's HTTP client.
 */
public final class PasswordResetRequester_Factory extends Lambda implements Function2 {
    public static final PasswordResetRequester_Factory INSTANCE = new PasswordResetRequester_Factory();

    public PasswordResetRequester_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // PrimaryBrandHolder is looked up by its own class and then used through its
        // BrandedInstanceHolder supertype, whose getInstance supplies the requester's first
        // argument.
        return new PasswordResetRequester(((BrandedInstanceHolder) (BrandedInstanceHolder.PrimaryBrandHolder) scope.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.PrimaryBrandHolder.class), null, null)).getInstance(), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
