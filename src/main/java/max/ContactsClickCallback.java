package max;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's view-all-contacts row: the overlay collapses, then the add-call screen
 * opens on its contacts tab.
 */
public final class ContactsClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public ContactsClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.logUser("Clicked 'View All Contacts' button");
        controller.collapse(new OpenAddCallAction(controller));
        return Unit.INSTANCE;
    }
}
