/*
 * Receives a boolean flag and sets up the call bar in the main activity. A true flag shows the bar
 * as a return-to-meeting bar, with meeting text, an icon and a click listener. Otherwise, if the
 * activity's call tracker holds any calls, the bar is shown as a return-to-call bar and the
 * activity fills in the minimized call. Otherwise, unless a call pull is available, the bar is
 * hidden and reset. The activity's call pull tracker must be set before accept runs.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.pjsip.PJSUA;

import java.util.Collection;

/**
 * A class that updates the call bar (which appears above the bottom bar). The call bar either
 * offers a return to the active meeting or call, or is hidden.
 */
public final class CallBarBinder<T> implements ServiceConsumer {
    /**
     * The activity whose cached views, strings and call state are read and changed on each update.
     */
    public final MainActivity activity;

    @Override
    public void accept(Object obj) {
        // The value must be a non-null Boolean, because the check below fails on null.
        final Boolean show = (Boolean) obj;

        MainActivity activity = this.activity;
        Intrinsics.checkNotNullExpressionValue(show, "show");
        boolean isReturnToMeetingAvailable = show;

        // Find out if there is an active call: there is one if the CallTracker holds any calls.
        CallTracker callTracker = activity.accountCalls;
        Collection calls;
        // A null tracker, a null list and an empty list all count as no active call.
        boolean isReturnToCallAvailable = callTracker != null && (calls = callTracker.getCalls()) != null && !calls.isEmpty();
        CallPullMonitor callPullMonitor = activity.callPullStatusTracker;
        if (callPullMonitor != null) {
            // This is computed before branching but only matters in the last branch, where an
            // available call pull leaves the bar as it is.
            boolean isCallPullAvailable = callPullMonitor.canJumpToCall(activity.accountCallsInfo);
            // The meeting takes priority: when show is true and a call is also active, the meeting
            // variant is shown.
            if (isReturnToMeetingAvailable) {
                View findViewCached = activity.findViewCached(R.id.callAvailableBar);
                Intrinsics.checkNotNullExpressionValue(findViewCached, "callAvailableBar");
                // 0 is View.VISIBLE.
                findViewCached.setVisibility(0);
                View findViewCached2 = activity.findViewCached(R.id.callAvailableBar);
                Intrinsics.checkNotNullExpressionValue(findViewCached2, "callAvailableBar");
                findViewCached2.setContentDescription(activity.getString(R.string.return_to_active_meeting_contdesc));
                TextView textView = (TextView) activity.findViewCached(R.id.callTextTop);
                textView.setText(R.string.return_to_meeting_bar_active_meeting);
                TextView textView2 = (TextView) activity.findViewCached(R.id.callTextBottom);
                textView2.setText(R.string.return_to_meeting_bar_tap_to_return);
                FrameLayout frameLayout = (FrameLayout) activity.findViewCached(R.id.callLogContactPicContainer);
                Intrinsics.checkNotNull(frameLayout);
                frameLayout.setBackground(activity.getDrawable(R.drawable.circle_white_background));
                ((ImageView) activity.findViewCached(R.id.callUserIcon)).setImageResource(R.drawable.meeting_logo);
                // Gives 8 dp of padding on each side of the icon, converted to pixels for the
                // display's density.
                int dpToPx = TextLinkUtils.dpToPx(activity, 8);
                ((ImageView) activity.findViewCached(R.id.callUserIcon)).setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
                View findViewCached3 = activity.findViewCached(R.id.callAvailableBar);
                ReturnToMeetingClickListener listener = new ReturnToMeetingClickListener(activity);
                findViewCached3.setOnClickListener(listener);
            } else if (isReturnToCallAvailable) {
                View findViewCached = activity.findViewCached(R.id.callAvailableBar);
                Intrinsics.checkNotNullExpressionValue(findViewCached, "callAvailableBar");
                findViewCached.setVisibility(0);
                View findViewCached2 = activity.findViewCached(R.id.callAvailableBar);
                Intrinsics.checkNotNullExpressionValue(findViewCached2, "callAvailableBar");
                findViewCached2.setContentDescription(activity.getString(R.string.return_to_active_call_contdesc));
                // The text and icon for the call variant are left to the activity, which receives
                // the account id and the PJSUA instance.
                activity.updateMinimizedCall(activity.getAccountId(), PJSUA.instance);
            } else if (!isCallPullAvailable) {
                View findViewCached = activity.findViewCached(R.id.callAvailableBar);
                Intrinsics.checkNotNullExpressionValue(findViewCached, "callAvailableBar");
                // 8 is View.GONE. The bar is then reset and its click listener removed, so a
                // hidden bar keeps no earlier handler.
                findViewCached.setVisibility(8);
                activity.resetCallBar();
                activity.findViewCached(R.id.callAvailableBar).setOnClickListener(null);
            }
        } else {
            // A missing call pull tracker ends in the exception thrown by this call, so the throw
            // after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("callPullStatusTracker");
            throw null;
        }
    }

    public CallBarBinder(MainActivity activity) {
        this.activity = activity;
    }
}
