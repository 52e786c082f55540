/*
 * A stateless definition lambda that Koin calls through its shared INSTANCE with the resolving
 * scope and the definition parameters. After the null checks it resolves two dependencies from
 * that scope and returns a new MeetingInterfaceSslPinningChecker built from them on each call.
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
 * Koin factory for a MeetingInterfaceSslPinningChecker, built from the primary brand holder with
 * defaults and from BrandingUtils.
 */
public final class MeetingInterfaceSslPinningChecker_Factory extends Lambda implements Function2 {
    public static final MeetingInterfaceSslPinningChecker_Factory INSTANCE = new MeetingInterfaceSslPinningChecker_Factory();

    public MeetingInterfaceSslPinningChecker_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Scope receiver = (Scope) o;
        DefinitionParameters it = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // The first argument is the instance held by the BrandedInstanceHolder resolved under the
        // PrimaryBrandHolder class, and the second is BrandingUtils. Both lookups pass no
        // qualifier and no parameters, so the definition parameters are not passed on.
        return new MeetingInterfaceSslPinningChecker(((BrandedInstanceHolder) receiver.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.PrimaryBrandHolder.class), null, null)).getInstance(), (BrandingUtils) receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
