/*
 * Handles a click on an overlay row button: it logs the click, sends an Overlay Action analytics
 * event with the row's action and its state at click time, then runs the presenter callback. The
 * tracker is resolved from the Koin root scope on each click. If the row's action, state or
 * controller is null, the click throws before the presenter runs.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import android.view.View;

import java.util.Objects;

public final class OverlayButtonClickListener implements View.OnClickListener {

    public final OverlayController.OverlayRow row;

    public final Function0 presenter;

    public OverlayButtonClickListener(OverlayController.OverlayRow row, Function0 presenter) {
        this.row = row;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        OverlayController.OverlayRow overlayRow = this.row;
        Objects.requireNonNull(overlayRow);
        OverlayLog.LOG.debug("Generate analytic for " + overlayRow.action + " that was clicked in state " + overlayRow.state);
        Objects.requireNonNull(overlayRow.controller);
        AnalyticsTracker tracker = (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null);
        OverlayAction action = overlayRow.action;
        Enum stateWhenClicked = overlayRow.state;
        Objects.requireNonNull(action);
        Intrinsics.checkNotNullParameter(stateWhenClicked, "overlayRowState");
        ParamsMap params = new ParamsMap(2);
        params.withParam("Overlay Button Clicked", action.toString());
        params.withParam("Overlay Button State When Clicked", stateWhenClicked.toString());
        // The presenter runs only after the event call returns, so an exception thrown while
        // tracking stops the click's action.
        AnalyticsTracker.sendEventWithDefaults$default(tracker, "Overlay Action", params, false, 4);
        this.presenter.invoke();
    }
}
