/*
 * A zero-argument function that builds the Koin parameters for forwarding a voicemail from the
 * view model it was given.
 */
package max;

import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.os.Handler;
import android.os.Looper;

public final class ForwardVoicemailParamsProvider extends Lambda implements Function0 {
    public final ForwardVoicemailViewModel viewModel;

    public ForwardVoicemailParamsProvider(final ForwardVoicemailViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        // The order of these positional parameters matters: the provider entry for providerKey,
        // then the message list, then a callback holding this provider, then a main-thread
        // Handler.
        return DefinitionParametersKt.parametersOf(new Object[] { this.viewModel.provider.get(this.viewModel.providerKey), this.viewModel.messageListInterface, new ForwardVoicemailCallback(this), new Handler(Looper.getMainLooper()) });
    }
}
