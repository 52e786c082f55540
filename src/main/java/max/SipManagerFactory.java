/*
 * Koin parameter supplier that passes a MeetingSipCore and an Android Handler to the two
 * SIP-manager definitions. Owner and handler are kept as Object and cast only inside invoke, so a
 * wrong type shows up as a ClassCastException at resolution time rather than at construction.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.os.Handler;

/**
 * Both indexes build the same parameters from owner and handler. Index 0 serves VoipCallTracker and
 * index 1 serves SipRegistrationManager. Other values throw.
 */
public final class SipManagerFactory extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
    public final int index;
    public final Object owner;
    /**
     * The same Handler instance is passed to both suppliers, so both resolved objects post to one
     * looper.
     */
    public final Object handler;

    @Override
    public final DefinitionParameters invoke() {
        if (index != 0) {
            if (index != 1) {
                throw null;
            }
            return DefinitionParametersKt.parametersOf((MeetingSipCore) owner, (Handler) handler);
        }
        return DefinitionParametersKt.parametersOf((MeetingSipCore) owner, (Handler) handler);
    }

    public SipManagerFactory(int index, Object owner, Object handler) {
        super(0);
        this.index = index;
        this.owner = owner;
        this.handler = handler;
    }
}
