/*
 * A work item that holds BrandingUtils and PhoneNumberFormatter as lazy values, each fetched from
 * Koin through its provider the first time it is read.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
public final class ByodRegisterWorkItem extends BaseWorkItem {
    public final Lazy brandingUtils;
    public final Lazy phoneNumberFormatter;

    public ByodRegisterWorkItem(WorkItemParameters parameters) {
        super(parameters, "ByodRegisterWorkItem", 34359738368L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        // With SYNCHRONIZED, each provider runs once even when several threads read the lazy value
        // at the same time.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        brandingUtils = LazyKt.lazy(mode, new ByodRegisterBrandingProvider(this, null, null));
        phoneNumberFormatter = LazyKt.lazy(mode, new ByodRegisterFormatterProvider(this, null, null));
    }
}
