/*
 * Runnable that acts for a StatusTimeoutTask. If the owning CTDCallStatusActivity has received no
 * call status by the time it runs, it logs the change, shows call state 13 and stops the
 * activity's CtdCallService when one exists. When a status has already arrived, it does nothing.
 */
package max;

import com.cysadex.ctd.frontend.CTDCallStatusActivity;

import java.util.Objects;

public final class CallFailedTimeoutTask implements Runnable
{
    public final CTDCallStatusActivity.StatusTimeoutTask task;

    public CallFailedTimeoutTask(final CTDCallStatusActivity.StatusTimeoutTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        final CTDCallStatusActivity.StatusTimeoutTask task = this.task;
        Objects.requireNonNull(task);
        final TaggedLogger logger2 = CTDCallStatusActivity.logger;
        if (!task.activity.statusReceived) {
            logger2.info("update status to call failed");
            task.activity.showCallState(13);
            final CtdCallService callService = task.activity.callService;
            // The activity's service field can be null, so the stop call is guarded.
            if (callService != null) {
                callService.stop();
            }
        }
    }
}
