/*
 * Callback contract for reporting a profile result with a success flag and description, plus
 * start, stop and running-state controls.
 */
package max;

public interface CallTaskListener {

    void onCompleted(CallManagerProfile cmp, Boolean success, String resultDesc, SettingsCallbacks.SendCallback sendCallback);

    void start();

    boolean isRunning();

    void stop();

}
