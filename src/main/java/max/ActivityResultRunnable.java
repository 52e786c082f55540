/*
 * Ends a MakeCallActivity with a result code chosen by action. Actions 0 and 2 set RESULT_OK,
 * actions 1 and 3 set result code 1, and each then finishes the activity. Any other action throws
 * a NullPointerException through throw null.
 */
package max;

import android.app.Activity;

import com.cysadex.call.frontend.MakeCallActivity;

public final class ActivityResultRunnable implements Runnable {
    public final int action;
    /**
     * Must be a MakeCallActivity; for actions 0 to 3, any other object makes the cast throw
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((MakeCallActivity)target).setResult(Activity.RESULT_OK);
                ((MakeCallActivity)target).finish();
                break;
            case 1:
                ((MakeCallActivity)target).setResult(1);
                ((MakeCallActivity)target).finish();
                break;
            case 2:
                ((MakeCallActivity)target).setResult(Activity.RESULT_OK);
                ((MakeCallActivity)target).finish();
                break;
            case 3:
                ((MakeCallActivity)target).setResult(1);
                ((MakeCallActivity)target).finish();
                break;
            default:
                throw null;
        }
    }

    public ActivityResultRunnable(final int action, final Object target) {
        this.action = action;
        this.target = target;
    }
}
