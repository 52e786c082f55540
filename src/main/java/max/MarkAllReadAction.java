/*
 * Service request command bound to the ALL_MESSAGES_TO_MARK_AS_READ constant.
 */
package max;

public final class MarkAllReadAction extends ServiceRequestCommand {

    public MarkAllReadAction() {
        super(ServiceRequest.ALL_MESSAGES_TO_MARK_AS_READ);
    }

}
