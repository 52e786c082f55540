/*
 * Koin calls invoke with the resolving scope and the definition parameters. It takes BrandingUtils
 * from that scope and wraps it in a new TertiaryVariantHolder; the parameters are only
 * null-checked.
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
 * Koin factory for a TertiaryVariantHolder around the BrandingUtils resolved from the same scope.
 */
public final class TertiaryVariantHolder_Factory extends Lambda implements Function2 {
    public static final TertiaryVariantHolder_Factory INSTANCE = new TertiaryVariantHolder_Factory();

    public TertiaryVariantHolder_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Scope receiver = (Scope) o;
        DefinitionParameters it = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call builds a new holder. BrandingUtils must be defined where this scope can reach
        // it, or Koin's get throws before the holder is built.
        return new BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder((BrandingUtils) receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
