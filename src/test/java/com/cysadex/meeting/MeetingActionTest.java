package com.cysadex.meeting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import java.time.Duration;
import com.cysadex.engine.AppService;
import java.util.concurrent.atomic.AtomicInteger;
import max.ActionListener;
import max.MeetingParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import start.AppHost;

/** A meeting action reaches the engine's meeting handler under the name the join screen sends. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActionTest {

    @Test
    public void joinRequestIsAnsweredByMeetingHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = AppHost.running(app);
        AtomicInteger code = new AtomicInteger(-1);
        // Built as JoinMeetingActivity's join request is.
        Intent join = new Intent(app, AppService.class)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.JOIN_NEW_MEETING")
                .putExtra("meeting params", new MeetingParams("123456789", null, null))
                .putExtra("participant name", "Bob")
                .putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code.set(resultCode);
                    }
                });
        app.startService(join);
        for (long end = System.currentTimeMillis() + 5000; code.get() < 0 && System.currentTimeMillis() < end; ) {
            host.settle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // This build does not initialise the meeting SDK, so the handler has no meeting processor.
        assertEquals(ActionListener.Result.FAILURE_NO_PROCESSOR.ordinal(), code.get());
        host.stop();
    }
}
