/*
 * Opens AddCallActivity from the overlay controller's context with the contacts tab requested for
 * focus, and returns Unit as a Kotlin no-argument function.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.content.Intent;

import com.cysadex.call.frontend.AddCallActivity;

public final class OpenAddCallAction extends Lambda implements Function0 {

    @Override
    public Object invoke() {
        Intent intent = new Intent(this.overlayController.context, AddCallActivity.class);
        intent.putExtra("TabIdToFocus", Tab.CONTACTS);
        intent.setFlags(268435456);
        this.overlayController.context.startActivity(intent);

        return Unit.INSTANCE;
    }

    public OpenAddCallAction(OverlayController overlayController) {
        // The 0 passed to Lambda is the arity, matching the no-argument invoke of Function0.
        super(0);
        this.overlayController = overlayController;
    }

    public final OverlayController overlayController;
}
