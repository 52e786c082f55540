package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The Koin parameters for the PermissionManager of a contacts sync: the synced group's context and
 * no callback, since a background sync asks the user nothing.
 */
public final class SyncRequestAction extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
    public final ContactGroupBase store;

    public SyncRequestAction(ContactGroupBase store) {
        super(0);
        this.store = store;
    }

    @Override
    public final DefinitionParameters invoke() {
        return DefinitionParametersKt.parametersOf(store.getContext(), null);
    }
}
