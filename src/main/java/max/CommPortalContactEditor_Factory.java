/*
 * Koin definition body that builds a CommPortalContactEditor. Koin passes invoke the resolving
 * Scope and the definition parameters, and both are null-checked. The constructor then gets the
 * Android context registered with Koin and four dependencies taken from that scope.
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
 * Koin definition: builds the CommPortalContactEditor.
 */
public final class CommPortalContactEditor_Factory extends Lambda implements Function2 {
    public static final CommPortalContactEditor_Factory INSTANCE = new CommPortalContactEditor_Factory();

    public CommPortalContactEditor_Factory() {
        // The arity of 2 matches Function2: the receiver scope and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Each dependency is looked up by its Kotlin class with no qualifier and no parameters.
        // The scope must hold a definition for each of these types, or that lookup fails.
        return new CommPortalContactEditor(ModuleExtKt.androidContext(scope), (ContactRepository) scope.get(Reflection.getOrCreateKotlinClass(ContactRepository.class), null, null), (ContactsSyncer) scope.get(Reflection.getOrCreateKotlinClass(ContactsSyncer.class), null, null), (RawContactResolver) scope.get(Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, null), (PpsDataStore) scope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null));
    }
}
