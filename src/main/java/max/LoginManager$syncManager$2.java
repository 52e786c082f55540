/*
 * Lazy initializer that resolves NativeCallInterceptor from Koin's root scope with no qualifier or
 * parameters. LoginManager wraps it in a synchronized lazy as syncManager, so the lookup runs
 * once. The constructor keeps only the component.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
public final class LoginManager$syncManager$2 extends Lambda implements Function0 {
    public final KoinComponent component;

    @Override
    public final Object invoke() {
        return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeCallInterceptor.class), null, null);
    }

    public LoginManager$syncManager$2(KoinComponent component, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.component = component;
    }
}
