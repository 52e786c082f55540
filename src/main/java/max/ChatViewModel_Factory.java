/*
 * A Koin definition lambda that builds a ChatViewModel by resolving its three dependencies from
 * the scope it is invoked on; scope.get throws when one of those types has no definition.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ChatViewModel_Factory extends Lambda implements Function2 {
    /**
     * The lambda holds no fields, so this one instance serves every resolution.
     */
    public static final ChatViewModel_Factory INSTANCE = new ChatViewModel_Factory();

    @Override
    public Object invoke(Object receiver, Object obj) {
        Scope scope = (Scope) receiver;
        DefinitionParameters parameters = (DefinitionParameters) obj;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Creates a new ChatViewModel on each call; its three dependencies come from the scope
        // with no qualifier or parameters.
        return new ChatViewModel((ChatAddressContactCache) scope.get(Reflection.getOrCreateKotlinClass(ChatAddressContactCache.class), null, null), (ContactNumberLookup) scope.get(Reflection.getOrCreateKotlinClass(ContactNumberLookup.class), null, null), (ContactNameFormatter) scope.get(Reflection.getOrCreateKotlinClass(ContactNameFormatter.class), null, null));
    }

    public ChatViewModel_Factory() {
        // Arity 2: Koin calls invoke with the scope as receiver and the definition parameters as
        // the second argument.
        super(2);
    }
}
