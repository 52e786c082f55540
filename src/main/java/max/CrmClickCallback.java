package max;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's search-CRM row: the overlay collapses, then the CRM is searched for the
 * caller's number (a toast says so when the call has no number).
 */
public final class CrmClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public CrmClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.logUser("Clicked 'Search CRM' button");
        controller.collapse(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                String number = controller.getOverlayViewModel().phoneNumberLive.getValue();
                if (number == null || number.isEmpty()) {
                    controller.actionTracker.showToastById(R.string.overlay_error_crm_not_available_with_no_number);
                } else {
                    CrmSearch.INSTANCE.search(controller.context, number);
                }
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }
}
