/*
 * Koin factory lambda that builds a ChatAddressContactCache from two things the receiving Scope
 * supplies: the Android Context registered with Koin and a ContactRepository resolved with no
 * qualifier or parameters. The definition parameters are null-checked and then ignored.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the ChatAddressContactCache.
 */
public final class IncomingSourceFactory extends Lambda implements Function2 {
    public static final IncomingSourceFactory INSTANCE = new IncomingSourceFactory();

    public IncomingSourceFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // androidContext throws when no Android context was registered with the Koin application,
        // so that setup must come before this definition runs.
        return new ChatAddressContactCache(ModuleExtKt.androidContext(scope), (ContactRepository) scope.get(Reflection.getOrCreateKotlinClass(ContactRepository.class), null, null));
    }
}
