/*
 * Zero-argument function that, when invoked, builds a file spec from the owning view model's state
 * context and the captured file, passing fixed values for the remaining options.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import java.io.File;

public final class LazyFileBuilder extends Lambda implements Function0 {
    public final ForwardVoicemailViewModel owner;
    public final File file;

    public LazyFileBuilder(ForwardVoicemailViewModel viewModel, File file) {
        super(0);
        this.owner = viewModel;
        this.file = file;
    }

    @Override
    public Object invoke() {
        return ((FileSpecFactory.Builder) null).build(this.owner.state.context, false, false, file, 0, 0.0f, false, 0, 0.0f, false, 507);
    }
}
