/*
 * Koin parameter supplier built from a MeetingSipCore owner, with a short or a full argument list
 * chosen by index. Koin calls invoke when it resolves the definition, and only then are the
 * owner's fields read.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class SdkDependenciesFactory extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
    public final int index;
    public final Object owner;

    public SdkDependenciesFactory(int index, Object owner) {
        super(0);
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final DefinitionParameters invoke() {
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            return DefinitionParametersKt.parametersOf((MeetingSipCore) owner);
        }
        // The four fields are read at invoke time. Any field still unassigned at that moment would
        // be passed as null, so the order of arguments must match what the resolved definition
        // expects.
        return DefinitionParametersKt.parametersOf(((MeetingSipCore) owner),
                ((MeetingSipCore) owner).mailboxDb,
                ((MeetingSipCore) owner).contactStore,
                ((MeetingSipCore) owner).cacheUtils,
                ((MeetingSipCore) owner).executor);
    }
}
