/*
 * Logs the user's click, then hands OverlayController.collapse a callback. The launch intent is
 * built inside that callback, so nothing starts until collapse runs it.
 */
package max;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's open-app row: the overlay collapses, then the app's launcher screen
 * opens.
 */
public final class OpenAppClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public OpenAppClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.logUser("Clicked 'Open app' button");
        controller.collapse(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Context context = controller.context;
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // A package with no launcher activity yields null, and then nothing opens.
                if (intent != null) {
                    // Starting an activity from a context that is not an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }
}
