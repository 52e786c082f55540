package max;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Click on the overlay's send-message row: the overlay collapses, then the chat with the other
 * party (by its chat address) opens.
 */
public final class ChatClickCallback extends Lambda implements Function0 {
    public final OverlayController controller;

    public ChatClickCallback(OverlayController controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        OverlayLog.LOG.logUser("Clicked 'Send Message' button");
        controller.collapse(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                String address = controller.getOverlayViewModel().chatAddress.getValue();
                if (address == null) {
                    OverlayLog.LOG.warn("No chat address for the call, no chat opened");
                } else {
                    ChatLauncher.openConversation(controller.context, address);
                }
                return Unit.INSTANCE;
            }
        });
        return Unit.INSTANCE;
    }
}
