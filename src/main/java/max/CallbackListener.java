/*
 * Reports a meeting operation's outcome, either an error type on completion or an error message.
 */
package max;

public interface CallbackListener {
    public void onComplete(MeetingErrorType errorType);
    public void onError(String errorMessage);
}
