/*
 * Two zero-argument Kotlin function objects that look up a dependency in the Koin root scope on
 * every invoke. The outer one returns PhoneNumberFormatter, and the nested one returns
 * MeetingFeature. Neither keeps the result, so each call repeats the lookup.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves PhoneNumberFormatter from the root Koin scope on each invoke. The qualifier and function
 * arguments are ignored.
 */
public final class KoinLazyProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
    }

    public KoinLazyProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // Arity zero matches the Function0 interface this lambda implements.
        super(0);

        this.koinComponent = koinComponent;
    }

    /**
     * Works like the outer class but resolves MeetingFeature, and it also ignores its qualifier
     * and block arguments.
     */
    public static final class MeetingFeatureProvider extends Lambda implements Function0 {
        public final KoinComponent koinComponent;
        @Override
        public final Object invoke() {
            return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MeetingFeature.class), null, null);
        }

        public MeetingFeatureProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 block) {
            super(0);
            this.koinComponent = koinComponent;
        }
    }
}
