package max;

import android.content.Intent;
import android.view.View;

import com.cysadex.engine.AppService;
import com.cysadex.main.frontend.MainActivity;

/** The call bar's tap while a meeting is in progress: asks the service to bring the meeting back. */
public final class ReturnToMeetingClickListener implements View.OnClickListener {
    public static final TaggedLogger LOG = new TaggedLogger(ReturnToMeetingClickListener.class);
    public final MainActivity activity;

    public ReturnToMeetingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LOG.logUser("Clicked 'Return to meeting'");
        Intent intent = new Intent(activity, AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.RETURN_TO_MEETING");
        activity.startService(intent);
    }
}
