/*
 * Kotlin no-argument function that packs the stored AppContext and a null into Koin definition
 * parameters on every invoke.
 */
package max;

import kotlin.jvm.functions.Function0;
public final class LazyProvider implements Function0 {
    public final AppContext source;

    @Override
    public final Object invoke() {
        return org.koin.core.parameter.DefinitionParametersKt.parametersOf(source, null);
    }

    public LazyProvider(AppContext source) {
        this.source = source;
    }
}
