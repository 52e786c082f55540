package max;

import android.content.Context;
import android.content.Intent;

/**
 * Listens for the meeting SDK's initialised broadcast and then lets the engine build its meeting
 * processor.
 */
public final class SdkInitializer extends ActionReceiver {
    public final MeetingSipCore engine;

    public SdkInitializer(MeetingSipCore engine, String action) {
        super(action);
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getAction().equals(intent.getAction())) {
            engine.initMeetingProcessor(true);
        }
    }
}
