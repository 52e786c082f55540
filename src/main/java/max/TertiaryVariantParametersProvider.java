/*
 * invoke resolves the TertiaryVariantHolder from the stored scope every time it runs, asks that
 * holder for an instance, and returns the result wrapped as Koin definition parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.parameter.DefinitionParametersKt;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves the tertiary variant holder from Koin on first use and wraps the value it builds.
 */
public final class TertiaryVariantParametersProvider extends Lambda implements Function0 {

    public final Scope koin;

    public TertiaryVariantParametersProvider(Scope koin2) {
        super(0);
        this.koin = koin2;
    }

    @Override
    public Object invoke() {
        // The arguments true, null and 20000L go straight to getInstance. Its result becomes the
        // only definition parameter.
        return DefinitionParametersKt.parametersOf(((BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder) this.koin.get(Reflection.getOrCreateKotlinClass(BrandedInstanceHolder.BrandVariantHolder.TertiaryVariantHolder.class), null, null)).getInstance(true, null, 20000L));
    }
}
