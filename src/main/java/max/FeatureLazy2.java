package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class FeatureLazy2 extends Lambda implements Function0 {

    public final KoinComponent koin;

    @Override
    public final Object invoke() {
        // Looks up PhoneNumberFormatter by type only; the constructor's qualifier and default value
        // are not used.
        return this.koin.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }

    public FeatureLazy2(KoinComponent koin, Qualifier qualifier, Function0 defaultValue) {
        super(0);
        this.koin = koin;
    }
}
