/*
 * Callbacks for the outcome of a call uplift: success, or failure with its error type.
 */
package max;

public interface UpliftListener {

    void onUpliftSucceeded();

    void onUpliftFailed(MeetingErrorType error);

}
