package com.cysadex.call.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.nio.file.Paths;
import java.util.ArrayList;
import max.InCallActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import start.AppHost;
import stubs.engine.ShadowPJSUA;
import stubs.provider.ProviderServer;

/** Audio calls after login: one placed (dialled, keys sent, hung up) and one received. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private ProviderServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(8480, Paths.get("../stubs/provider/data"));
        Application app = RuntimeEnvironment.getApplication();
        host = AppHost.running(app);
        host.logInAndRegister("5550001002", "Bob2pass");
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    @Test
    public void callFromNumberShowsInCallScreenSendsKeysAndHangsUp() throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Activity dialling = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        Intent next = host.nextStarted(dialling, 5000);
        assertNotNull(next);
        assertEquals(InAudioCallActivity.class.getName(), next.getComponent().getClassName());
        ShadowPJSUA.EngineCall engineCall = ShadowPJSUA.current().calls().values().iterator().next();
        assertTrue(engineCall.remoteUri, engineCall.remoteUri.startsWith("sip:5550001001@"));

        InCallActivity screen = Robolectric.buildActivity(InAudioCallActivity.class, next).setup().get();
        host.nextStarted(screen, 500);
        ViewGroup keys = (ViewGroup) ((ViewGroup) screen.getPopupWindow().getContentView()).getChildAt(1);
        keys.getChildAt(1).performClick();
        host.nextStarted(screen, 500);
        assertEquals("5", engineCall.dtmf.toString());

        ArrayList<View> hangUp = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(hangUp, "Hang up", View.FIND_VIEWS_WITH_TEXT);
        hangUp.get(0).performClick();
        for (long end = System.currentTimeMillis() + 3000;
                !ShadowPJSUA.current().calls().isEmpty() && System.currentTimeMillis() < end; ) {
            host.nextStarted(screen, 200);
        }
        assertTrue(ShadowPJSUA.current().calls().isEmpty());
        assertEquals(6, engineCall.state);
    }

    @Test
    public void incomingCallRaisesNotificationAndAnswerScreen() throws Exception {
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        host.nextStarted(main, 500);
        ShadowPJSUA.current().incomingCall("sip:5550001001@127.0.0.1");
        Intent next = host.nextStarted(main, 5000);
        assertNotNull(next);
        assertEquals(SingleCallAnswerLockScreen.class.getName(), next.getComponent().getClassName());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        boolean ringing = false;
        for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
            ringing |= String.valueOf(Shadows.shadowOf(notification).getContentTitle()).contains("5550001001");
        }
        assertTrue(ringing);
        Activity answer = Robolectric.buildActivity(SingleCallAnswerLockScreen.class, next).setup().get();
        assertNotNull(answer.findViewById(R.id.answerTrack));
    }

    @Test
    public void dialerCallsTheNumberTyped() throws Exception {
        Activity main = dialer();
        for (int id : new int[] {R.id.ctd_5, R.id.ctd_5, R.id.ctd_5, R.id.ctd_0, R.id.ctd_0, R.id.ctd_0,
                R.id.ctd_1, R.id.ctd_0, R.id.ctd_0, R.id.ctd_1}) {
            main.findViewById(id).performClick();
        }
        assertEquals("5550001001", ((TextView) main.findViewById(R.id.dialedNumberView)).getText().toString()
                .replaceAll("[^0-9]", ""));
        main.findViewById(R.id.callButton).performClick();
        assertEquals("sip:5550001001@", host.dialledFrom(main).substring(0, 15));
    }

    @Test
    public void dialersOneKeyHeldCallsVoicemail() throws Exception {
        Activity main = dialer();
        // A long press on 1 calls the voicemail access number the provider gave.
        main.findViewById(R.id.ctd_1).performLongClick();
        assertEquals("sip:5550000150@", host.dialledFrom(main).substring(0, 15));
    }

    private Activity dialer() throws Exception {
        Intent dialer = new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                .putExtra("TabId", max.Tab.DIALER);
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class, dialer).setup().get();
        host.nextStarted(main, 1000);
        return main;
    }
}
