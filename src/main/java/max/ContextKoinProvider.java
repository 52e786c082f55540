package max;

import org.koin.java.KoinJavaComponent;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.content.Context;

/**
 * Supplies the Koin instance for the given context when invoked.
 */
public final class ContextKoinProvider extends Lambda implements Function0
{
    public final Context context;

    @Override
    public Object invoke() {
        return KoinJavaComponent.getKoin();
    }

    public ContextKoinProvider(Context context) {
        super(0);
        this.context = context;
    }
}
