package max;

import androidx.fragment.app.Fragment;
import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Koin parameters for the CallHelper of a message list: the activity hosting the fragment.
 */
public final class CallHelperListener extends Lambda implements Function0 {
    public final Fragment fragment;

    public CallHelperListener(final Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return DefinitionParametersKt.parametersOf(new Object[] { this.fragment.requireActivity() });
    }
}
