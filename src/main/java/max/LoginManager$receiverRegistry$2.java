/*
 * Keeps only the KoinComponent whose Koin instance it queries. LoginManager wraps it in a
 * synchronized lazy, so the lookup runs only on first access. LoginManager uses the result to
 * unregister its PPS config receiver after that receiver fires.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
/**
 * Lazy initializer behind receiverRegistry. Each invoke() call resolves the BroadcastSender; qualifier and parameters
 * are ignored.
 */
public final class LoginManager$receiverRegistry$2 extends Lambda implements Function0 {
    public final KoinComponent component;

    @Override
    public final Object invoke() {
        return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
    }

    public LoginManager$receiverRegistry$2(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }
}
