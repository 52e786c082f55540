package max;

import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** The Koin parameters of an OverlayToggler: the handler's overlay state to follow. */
public final class TogglerParameters extends Lambda implements Function0 {
    public final OverlayIntentHandler handler;

    public TogglerParameters(OverlayIntentHandler handler) {
        super(0);
        this.handler = handler;
    }

    @Override
    public Object invoke() {
        return DefinitionParametersKt.parametersOf(handler.overlayStateData);
    }
}
