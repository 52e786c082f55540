/*
 * Timer task that hangs up every active call in the manager's call tracker and then clears the
 * manager's reference to this task.
 */
package max;

import java.util.TimerTask;

/**
 * 取消通话任务
 * 这个组件用来清理通话。
 */
public final class HangUpTask extends TimerTask {

    public final SipRegistrationManager callManager;

    public HangUpTask(SipRegistrationManager manager) {
        callManager = manager;
    }

    @Override
    public void run() {
        VoipCallTracker callManager2 = callManager.callManager;
        if (callManager2 != null) {
            SipRegistrationManager.Companion.getLOG().info("Running hang-up task - about to drop all active calls");
            VoipCallTracker.LOG.info(CommonUtils.newStringBuilder("Dropping all calls - number currently active = ")
                    .append(callManager2.getCallCount()).toString());
            for (CallSession call : callManager2.getCalls()) {
                // Each call is hung up only once
                if (!call.hangingUp) {
                    VoipCallTracker.LOG.info("error => hang up call");
                    // The flag is set before pjsua is asked to hang up, so a later run skips calls
                    // that are already being dropped.
                    call.hangingUp = true;
                    callManager2.appContext.getPjsua().hangupCall(call.callId);
                }
            }
        } else {
            SipRegistrationManager.Companion.getLOG().info("Running hang-up task - call manager is null so there are no calls to hang up");
        }
        // Runs on both branches, so the manager no longer holds this finished task.
        callManager.hangUpTask = null;
    }
}
