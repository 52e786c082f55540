package max;

import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.content.Context;

/**
 * Supplies the Koin parameters for the given context when invoked: the context, and no permission
 * callback.
 */
public final class ContextKoinProvider extends Lambda implements Function0
{
    public final Context context;

    @Override
    public Object invoke() {
        return DefinitionParametersKt.parametersOf(this.context, null);
    }

    public ContextKoinProvider(Context context) {
        super(0);
        this.context = context;
    }
}
