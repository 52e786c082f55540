/*
 * Koin definition function object whose invoke takes the resolving Scope and DefinitionParameters.
 * It null-checks both and does not use the parameters.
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
 * Koin definition. Each call builds a new ContactDataParser from the scope's ContactUtils and
 * RawContactResolver.
 */
public final class ContactDataParser_Factory extends Lambda implements Function2 {
    public static final ContactDataParser_Factory INSTANCE = new ContactDataParser_Factory();

    public ContactDataParser_Factory() {
        // The arity of 2 matches the Scope receiver and the parameters Koin passes to invoke.
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        Scope $this$factory = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($this$factory, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // ContactUtils is resolved before RawContactResolver, in the constructor's argument order.
        // Each lookup uses no qualifier or parameters and fails if the scope lacks that type.
        return new ContactDataParser(
                (ContactUtils) $this$factory.get(Reflection.getOrCreateKotlinClass(ContactUtils.class), null, null),
                (RawContactResolver) $this$factory.get(Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, null));
    }
}
