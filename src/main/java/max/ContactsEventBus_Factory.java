/*
 * Gives Koin a ContactsEventBus. invoke takes the resolving scope and the definition parameters,
 * rejects null for either, and builds the bus over the scope's Android context, whose main looper
 * then carries the bus's events.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
/**
 * Koin factory for a ContactsEventBus bound to the scope's Android context.
 */
public final class ContactsEventBus_Factory extends Lambda implements Function2 {
    public static final ContactsEventBus_Factory INSTANCE = new ContactsEventBus_Factory();

    public ContactsEventBus_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Scope receiver = (Scope) o;
        DefinitionParameters it = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // No definition parameters are read; every input comes from the scope.
        return new ContactsEventBus(ModuleExtKt.androidContext(receiver));
    }
}
