/*
 * Runs the whole app under Robolectric against a simulated SIP engine (ShadowPJSUA) and a
 * simulated provider (running.server), and checks call flows from the user's taps through to what
 * the engine or provider records. Robolectric does not open the screens the app starts. Each test
 * therefore builds the next screen by hand from the intent that running.host.nextStarted returns,
 * after letting the app run for the given milliseconds. Engine and provider events arrive
 * asynchronously, so most checks poll against a wall-clock deadline and assert only after it. The
 * private helpers wrap these waits and the settings steps that several tests share.
 */
package com.cysadex.call.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.util.ArrayList;
import java.util.List;
import max.InCallActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import start.AppHost;
import start.RunningApp;
import stubs.engine.ShadowPJSUA;

/**
 * Audio calls after login: one placed (dialled, keys sent, muted, held, on speaker, hung up),
 * received ones answered (from the notification or the headset) or declined, and two at once
 * swapped, merged or transferred; the engine registers again when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own RunningApp,
     * with its host and server.
     */
    @Rule
    public final RunningApp running = new RunningApp();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as 5550001002 with the engine registered. Later tests treat
        // that number as this phone's own line, for example as the transfer target when a call is
        // pulled here.
        running.host.logInAndRegister("5550001002", "Bob2pass");
    }


    @Test
    public void callFromNumberShowsInCallScreenSendsKeysMutesHoldsUsesSpeakerAndHangsUp() throws Exception {
        // The number travels in EXTRA_PHONE_NUMBER, as it would in a dial request from outside the
        // app.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Activity dialling = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        // Waits up to 5 s for the dialling screen to start the call screen; its intent is reused
        // to build that screen below.
        Intent next = running.host.nextStarted(dialling, 5000);
        assertNotNull(next);
        assertEquals(InAudioCallActivity.class.getName(), next.getComponent().getClassName());
        // Only one call exists at this point, so the first value of calls() is the one just
        // placed.
        ShadowPJSUA.EngineCall engineCall = ShadowPJSUA.current().calls().values().iterator().next();
        // The URI is passed as the assertion message so that a failure shows what was actually
        // dialled.
        assertTrue(engineCall.remoteUri, engineCall.remoteUri.startsWith("sip:5550001001@"));

        InCallActivity screen = Robolectric.buildActivity(InAudioCallActivity.class, next).setup().get();
        running.host.nextStarted(screen, 500);
        // The keypad is the second child of the popup's content; its second key is the one whose
        // tone is asserted as "5" below.
        ViewGroup keys = (ViewGroup) ((ViewGroup) screen.getPopupWindow().getContentView()).getChildAt(1);
        keys.getChildAt(1).performClick();
        running.host.nextStarted(screen, 500);
        // One tap gives exactly one tone, so dtmf holds a single character.
        assertEquals("5", engineCall.dtmf.toString());

        screen.findViewById(R.id.muteButton).performClick();
        // Answered, the call's buttons work and its length shows.
        assertTrue(screen.findViewById(R.id.holdButton).isEnabled());
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.callTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        screen.findViewById(R.id.holdButton).performClick();
        // Mute and hold reach the engine asynchronously, so this polls until both flags are set or
        // 3 s pass. The asserts after the loop report which flag never came.
        for (long end = System.currentTimeMillis() + 3000;
                !(engineCall.muted && engineCall.held) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(engineCall.muted);
        assertTrue(engineCall.held);
        screen.findViewById(R.id.speakerButton).performClick();
        running.host.nextStarted(screen, 500);
        assertTrue(screen.getSystemService(android.media.AudioManager.class).isSpeakerphoneOn());

        ArrayList<View> hangUp = new ArrayList<>();
        // The hang-up button is found by its text, so relabelling it breaks this lookup, and
        // get(0) then throws.
        screen.getWindow().getDecorView().findViewsWithText(hangUp, "Hang up", View.FIND_VIEWS_WITH_TEXT);
        hangUp.get(0).performClick();
        // Polls until the engine has dropped the call. The test still holds the EngineCall object,
        // so its last state can be checked after it leaves calls().
        for (long end = System.currentTimeMillis() + 3000;
                !ShadowPJSUA.current().calls().isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(ShadowPJSUA.current().calls().isEmpty());
        assertEquals(6, engineCall.state);
        assertEquals(screen.getString(R.string.call_status_call_ended), ((android.widget.TextView) screen.findViewById(R.id.callStatus)).getText().toString());
    }

    /**
     * The call started here stays live while a main screen is opened separately, and that screen's
     * call bar must lead back to it.
     */
    @Test
    public void callInProgressIsReturnedToFromTheMainScreensCallBar() throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Activity dialling = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        running.host.nextStarted(dialling, 3000);
        // Kept so the intent the bar starts can be matched to this exact engine call.
        int callId = ShadowPJSUA.current().calls().keySet().iterator().next();
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.callAvailableBar);
        // The bar appears only once the main screen learns of the call, so this polls up to 5 s
        // before asserting.
        for (long end = System.currentTimeMillis() + 5000; bar.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Intent back = running.host.nextStarted(main, 500);
        assertEquals(InAudioCallActivity.class.getName(), back.getComponent().getClassName());
        // The default of -1 makes a missing CALL_ID extra fail the comparison instead of passing
        // by chance.
        assertEquals(callId, back.getIntExtra("CALL_ID", -1));
    }

    @Test
    public void callOnTheDeskPhoneIsOfferedOnTheMainScreensCallBarUntilItEnds() throws Exception {
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        running.host.nextStarted(main, 1000);
        // Bob's desk phone, another client of the provider, calls from his line; both ends answer.
        String desk = deskPhone(null, "DirectoryNumber=5550001002&Password=Bob2pass");
        // The desk phone places a call from the account's line, so the provider, not this app's
        // engine, holds it.
        deskPhone(desk, "{\"objectType\":\"MakeCall\",\"callingDevice\":\"5550001002\",\"calledDirectoryNumber\":\"5550001003\"}");
        // The provider's store holds only this call, so its first key is the call's ID, which is
        // checked again in the pull intent and the EndCall request.
        String callId = running.server.store().calls.keySet().iterator().next();
        assertTrue(running.server.store().answer("5550001002"));
        assertTrue(running.server.store().answer("5550001003"));
        // The bar shows only after both ends have answered and the provider has reported the
        // connected call to the app.
        View bar = callBar(main, View.VISIBLE);
        assertEquals("5550001003", ((TextView) main.findViewById(R.id.callTextTop)).getText().toString());
        assertEquals(main.getString(R.string.call_jump_instruction), ((TextView) main.findViewById(R.id.callTextBottom)).getText().toString());
        bar.performClick();
        Intent pull = running.host.nextStarted(main, 500);
        assertEquals(com.cysadex.calljump.frontend.CallPullActivity.class.getName(), pull.getComponent().getClassName());
        // The pull screen receives the provider's call ID in the CallStatus parcelable, so it can
        // ask the provider to move that call.
        assertEquals(callId, ((max.CallStatus) pull.getParcelableExtra("CallStatus")).callId);

        // A main screen opened during the call offers it too, until the desk phone hangs up.
        main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        callBar(main, View.VISIBLE);
        // A second call from the desk phone, still ringing: its event reports the first call, unchanged, again.
        deskPhone(desk, "{\"objectType\":\"MakeCall\",\"callingDevice\":\"5550001002\",\"calledDirectoryNumber\":\"5550001001\"}");
        // The still-ringing second call must not hide or replace the bar for the connected first
        // call.
        callBar(main, View.VISIBLE);
        // Clearing the first call's connection on the desk device ends it at the provider. The bar
        // must then go, even though the second call may still exist.
        deskPhone(desk, "{\"objectType\":\"EndCall\",\"connectionToBeCleared\":{\"callID\":\"" + callId + "\",\"deviceID\":\"5550001002\"}}");
        callBar(main, View.GONE);
    }

    /** Waits for the main screen's call bar to show or go, and returns it. */
    private View callBar(Activity main, int visibility) throws Exception {
        // Polls in 200 ms steps for up to 5 s, then asserts, so a bar that never changes fails
        // with the expected and actual visibility.
        View bar = main.findViewById(R.id.callAvailableBar);
        for (long end = System.currentTimeMillis() + 5000; bar.getVisibility() != visibility && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(visibility, bar.getVisibility());
        return bar;
    }

    /** The desk phone, a client of the provider outside the app: logs in (no session yet) or sends a call request; returns the reply's session ID or text. */
    private static String deskPhone(String session, String body) throws Exception {
        // With no session the request goes to the login path; otherwise the JSON body is
        // URL-encoded into the request query of that session's action path. For example, session
        // "s1" with body {"a":1} gives path "sessions1/line/action.js?request=%7B%22a%22%3A1%7D".
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8480/" + (session == null ? "login"
                : "session" + session + "/line/action.js?request=" + java.net.URLEncoder.encode(body, "UTF-8"))).openConnection();
        if (session == null) {
            // Only the login sends a body, and setting doOutput turns the HttpURLConnection
            // request into a POST; call requests stay GETs.
            http.setDoOutput(true);
            http.getOutputStream().write(body.getBytes("UTF-8"));
        }
        String reply = new String(http.getInputStream().readAllBytes(), "UTF-8");
        // The regex keeps only the sessionId value, for example a reply {"sessionId" : "s1"} gives
        // "s1". A reply with no sessionId field comes back unchanged.
        return session == null ? reply.replaceAll(".*\"sessionId\" *: *\"([^\"]+)\".*", "$1") : reply;
    }

    @Test
    public void tonesAfterAWaitInTheNumberAreSentOnceConfirmedAndNotWhenCancelled() throws Exception {
        // Two rounds in the same app: the first confirms the tones and the second cancels them.
        // The second round must therefore tell its new call apart from the first one.
        for (boolean confirmed : new boolean[] {true, false}) {
            Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001;42");
            Activity making = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
            // Once the call is answered the app asks before sending the tones after the wait.
            Intent inCall = null;
            Intent asking = null;
            // The first intent that is not the prompt is kept as the call screen. A null from
            // nextStarted leaves inCall unset, so a later intent can still fill it. The loop stops
            // at the PostDialDialogActivity intent or after 8 s.
            for (long end = System.currentTimeMillis() + 8000; asking == null && System.currentTimeMillis() < end; ) {
                Intent next = running.host.nextStarted(making, 500);
                if (next != null && next.getComponent().getClassName().equals(PostDialDialogActivity.class.getName())) {
                    asking = next;
                } else if (inCall == null) {
                    inCall = next;
                }
            }
            assertNotNull(asking);
            // This call, not the one before (which may still be ending), has had no tones.
            ShadowPJSUA.EngineCall engineCall = ShadowPJSUA.current().calls().values().stream()
                    .filter(c -> c.dtmf.length() == 0).findFirst().get();
            assertTrue(engineCall.remoteUri, engineCall.remoteUri.startsWith("sip:5550001001@"));
            Activity screen = Robolectric.buildActivity(InAudioCallActivity.class, inCall).setup().get();
            Activity ask = Robolectric.buildActivity(PostDialDialogActivity.class, asking).setup().get();
            // The prompt shows exactly the digits after the wait, without the ";".
            assertEquals("42", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                    confirmed ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            // If confirmed, this waits for both tones. If cancelled, it waits for a length of 1,
            // which only a wrongly sent tone would reach, so it normally runs the full 3 s to
            // catch one.
            for (long end = System.currentTimeMillis() + 3000; engineCall.dtmf.length() < (confirmed ? 2 : 1) && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(ask, 200);
            }
            assertEquals(confirmed ? "42" : "", engineCall.dtmf.toString());
            // The prompt screen closes after either button.
            assertTrue(ask.isFinishing());
            ArrayList<View> hangUp = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(hangUp, "Hang up", View.FIND_VIEWS_WITH_TEXT);
            hangUp.get(0).performClick();
            // No assertion follows this wait, so a call still ending after 3 s does not fail the
            // round. The dtmf filter in the next round copes with it.
            for (long end = System.currentTimeMillis() + 3000; !ShadowPJSUA.current().calls().isEmpty() && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(screen, 200);
            }
        }
    }

    @Test
    public void callWhoseFarEndFallsSilentEndsOnTheQualityScreenWhichCallsBack() throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Intent next = running.host.nextStarted(Robolectric.buildActivity(MakeCallActivity.class, call).setup().get(), 5000);
        Activity screen = Robolectric.buildActivity(InAudioCallActivity.class, next).setup().get();
        running.host.nextStarted(screen, 500);
        int id = ShadowPJSUA.current().calls().keySet().iterator().next();
        // The silence warning must start hidden, or the check after the silence would prove
        // nothing.
        assertEquals(View.GONE, screen.findViewById(R.id.call_event_persistent_toast).getVisibility());
        ShadowPJSUA.current().silenceRemote(id);
        // The call goes on with no audio from the far end for 27 s (the monitor judges a call's
        // audio from 19 s after it connected, by the wall clock), then the far end hangs up.
        for (long end = System.currentTimeMillis() + 27000; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(500);
        }
        // The call screen warns of the silence.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_event_persistent_toast).getVisibility());
        ShadowPJSUA.current().remoteHangup(id);
        // The call screen is told the call ended, then the quality screen opens.
        Intent quality = running.host.nextStarted(screen, 3000);
        // The call screen first receives intents about the call ending, so those are skipped until
        // the quality screen's intent arrives. A null ends the loop and fails the assertNotNull
        // below.
        while (quality != null && !CallQualityActivity.class.getName().equals(quality.getComponent().getClassName())) {
            quality = running.host.nextStarted(screen, 3000);
        }
        assertNotNull(quality);
        Activity report = Robolectric.buildActivity(CallQualityActivity.class, quality).setup().get();
        running.host.nextStarted(report, 500);
        report.findViewById(R.id.call_back_button).performClick();
        // The quality screen's call-back button dials the number of the call that just ended.
        String dialled = running.host.dialledFrom(report);
        assertTrue(dialled, dialled.startsWith("sip:5550001001@"));
    }

    @Test
    public void videoAddedToACallIsSentAndOpensTheVideoScreen() throws Exception {
        // The video tests need the runtime permissions granted first, or the video button cannot
        // start sending.
        running.host.allowPermissions();
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Intent next = running.host.nextStarted(Robolectric.buildActivity(MakeCallActivity.class, call).setup().get(), 5000);
        // The controller is kept, not just the activity, so that takeCallUpdates can deliver later
        // intents to this same screen through newIntent.
        org.robolectric.android.controller.ActivityController<InAudioCallActivity> audio =
                Robolectric.buildActivity(InAudioCallActivity.class, next).setup();
        // Drains the updates the call screen sends itself after setup, so the next wait starts
        // clean.
        takeCallUpdates(audio, 500);
        audio.get().findViewById(R.id.videoButton).performClick();
        // The screen is told of the far end's video, and opens the video screen.
        Intent video = takeCallUpdates(audio, 3000);
        assertNotNull(video);
        assertEquals(InVideoCallActivity.class.getName(), video.getComponent().getClassName());
        // The video screen is told to send our picture from the start, because video was added
        // from this side.
        assertTrue(video.getBooleanExtra("SEND_VIDEO", false));
        assertTrue(ShadowPJSUA.current().calls().values().iterator().next().video);
        Activity screen = Robolectric.buildActivity(InVideoCallActivity.class, video).setup().get();
        running.host.nextStarted(screen, 1000);
        // The video screen sends ours; a tap on our picture stops it, and the screen offers to send again.
        assertEquals(View.GONE, screen.findViewById(R.id.pressToSend).getVisibility());
        screen.findViewById(R.id.localVideoSurround).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pressToSend).getVisibility());
        // Ends the call from the far side so that no live call is left behind at the end of the
        // test; nothing waits for it to finish.
        ShadowPJSUA.current().remoteHangup(ShadowPJSUA.current().calls().keySet().iterator().next());
    }

    @Test
    public void emergencyNumberIsCalledThroughThePhonesOwnDialer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Emergency numbers go to the phone's dialer only when the device reports telephony, so
        // the feature is switched on first.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        Intent call = new Intent(app, MakeCallActivity.class).putExtra(Intent.EXTRA_PHONE_NUMBER, "112");
        Activity dialling = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        running.host.nextStarted(dialling, 1000);
        List<org.robolectric.shadows.ShadowTelecomManager.OutgoingCallRecord> placed =
                Shadows.shadowOf(app.getSystemService(android.telecom.TelecomManager.class)).getAllOutgoingCalls();
        // The number goes to TelecomManager as a tel: URI, and no SIP call is made, as the check
        // on calls() confirms.
        assertEquals("tel:112", placed.get(0).address.toString());
        assertTrue(ShadowPJSUA.current().calls().isEmpty());
    }

    @Test
    public void incomingCallRingsAndIsAnsweredFromItsNotification() throws Exception {
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        ShadowPJSUA.EngineCall engineCall = ring(main, "5550001001");
        // A ringing call first starts the lock-screen answer screen. Its answer track is checked,
        // but the call is answered from the notification.
        Intent next = running.host.nextStarted(main, 5000);
        assertEquals(SingleCallAnswerLockScreen.class.getName(), next.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(SingleCallAnswerLockScreen.class, next).setup().get();
        assertNotNull(answer.findViewById(R.id.answerTrack));
        // actions[1] is the notification's Answer action and actions[0] its Decline action.
        ringingNotification("5550001001").actions[1].actionIntent.send();
        assertEquals(InAudioCallActivity.class.getName(), startedUntil(main, InAudioCallActivity.class));
        // The state reached on answering, the same value the headset test waits for.
        assertEquals(5, engineCall.state);
    }

    @Test
    public void incomingCallDeclinedFromItsNotificationEndsWithoutCallScreen() throws Exception {
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        ShadowPJSUA.EngineCall engineCall = ring(main, "5550001001");
        ringingNotification("5550001001").actions[0].actionIntent.send();
        // A null means the call screen was never started during the full 5 s that startedUntil
        // runs.
        assertEquals(null, startedUntil(main, InAudioCallActivity.class));
        // Declining leaves the engine with no calls, and the EngineCall object keeps its final
        // state for this check.
        assertEquals(6, engineCall.state);
        assertTrue(ShadowPJSUA.current().calls().isEmpty());
    }

    @Test
    public void incomingCallIsAnsweredWithTheHeadsetButton() throws Exception {
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        ShadowPJSUA.EngineCall engineCall = ring(main, "5550001001");
        running.host.nextStarted(main, 1000);
        // A down event followed by an up event makes one press of the hook key. setPackage sends
        // the broadcast only to this app's receivers.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(main.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        for (long end = System.currentTimeMillis() + 5000; engineCall.state != 5 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(5, engineCall.state);
    }

    @Test
    public void callbackChosenInCallingModeCallsFromAnAddedPhoneAndEndsAtTheProvider() throws Exception {
        Activity progress = callbackFromANewPhoneTo("5550001001");
        // The provider holds only this call. Its calling side must be the added Desk phone, and
        // its called side the number dialled.
        java.util.Map<String, Object> placed = running.server.store().calls.values().iterator().next();
        assertEquals("5550009999", placed.get("callingDevice"));
        assertEquals("5550001001", placed.get("calledDevice"));

        // The app ends a call at the provider once it has the call's ID from the MakeCall reply.
        running.host.nextStarted(progress, 1000);
        progress.findViewById(R.id.ctd_end_button).performClick();
        // Ending the call at the provider removes it from the store, so this polls up to 5 s for
        // the store to empty before asserting.
        for (long end = System.currentTimeMillis() + 5000; !running.server.store().calls.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(progress, 200);
        }
        assertTrue(running.server.store().calls.isEmpty());
    }

    /**
     * Callback is chosen in the calling mode's advanced options; a call to the number then asks for
     * the phone to call from, where "Desk" 5550009999 is added, then it is called from Desk.
     */
    private Activity callbackFromANewPhoneTo(String number) throws Exception {
        // Callback mode is turned on through the settings screens, so this goes through the same
        // taps a user would make.
        Activity mode = Robolectric.buildActivity(com.cysadex.settings.frontend.CallingModeActivity.class).setup().get();
        running.host.nextStarted(mode, 500);
        mode.findViewById(R.id.callingModeAdvancedOptions).performClick();
        Activity advanced = Robolectric.buildActivity(com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity.class,
                running.host.nextStarted(mode, 1000)).setup().get();
        running.host.nextStarted(advanced, 500);
        advanced.findViewById(R.id.callingModeAdvancedOptionsCallback).performClick();
        running.host.nextStarted(advanced, 500);

        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        Activity making = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        running.host.nextStarted(making, 1000);
        ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With no phones set up yet (the stored default "XXX:xxx") the one offered is Bob's own number.
        assertEquals("5550001002", sources.getAdapter().getItem(0));
        // Tapping the last entry in the list of source phones is what opens the phones screen,
        // which the next intent shows.
        Shadows.shadowOf(sources).performItemClick(sources.getAdapter().getCount() - 1);
        Activity phones = Robolectric.buildActivity(com.cysadex.ctd.frontend.CallbackNumbersActivity.class,
                running.host.nextStarted(making, 2000)).setup().get();
        running.host.nextStarted(phones, 500);
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.view.View form = add.getWindow().getDecorView();
        // boxSaying finds each text box by its hint, so the form has no fixed view IDs to match.
        AppHost.boxSaying(form, phones.getString(R.string.my_phones_name_hint)).setText("Desk");
        AppHost.boxSaying(form, phones.getString(R.string.contact_edit_number)).setText("5550009999");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        running.host.nextStarted(phones, 500);
        // The new phone sits at list position 1, after the account's own number, and
        // callbackFromDeskTo relies on that.
        return callbackFromDeskTo(number);
    }

    @Test
    public void callbackComesFromTheChosenPhoneAfterAPhoneListedBeforeItIsDeleted() throws Exception {
        Activity first = callbackFromANewPhoneTo("5550001001");
        // The first callback call is ended so that the rest of the test starts with no call at the
        // provider.
        first.findViewById(R.id.ctd_end_button).performClick();
        running.host.nextStarted(first, 3000);
        // A second phone, "Home", is added after Desk and chosen as the phone to call from.
        Activity phones = Robolectric.buildActivity(com.cysadex.ctd.frontend.CallbackNumbersActivity.class).setup().get();
        running.host.nextStarted(phones, 500);
        // clickMenuItem returns false if the menu has no add item, which fails the test here.
        assertTrue(Shadows.shadowOf(phones).clickMenuItem(R.id.my_phones_add));
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.boxSaying(add.getWindow().getDecorView(), phones.getString(R.string.my_phones_name_hint)).setText("Home");
        AppHost.boxSaying(add.getWindow().getDecorView(), phones.getString(R.string.contact_edit_number)).setText("5550008888");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        running.host.nextStarted(phones, 500);
        Activity advanced = Robolectric.buildActivity(com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity.class).setup().get();
        running.host.nextStarted(advanced, 500);
        advanced.findViewById(R.id.defaultCallbackNumberSetting).performClick();
        running.host.nextStarted(advanced, 500);
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // In the default-phone choices, Home is at position 2, after the own number at 0 and Desk
        // at 1.
        assertEquals("Home", choices.getAdapter().getItem(2));
        Shadows.shadowOf(choices).performItemClick(2);
        running.host.nextStarted(advanced, 500);

        // Desk, listed before Home, is deleted; a call then comes from Home.
        ListView list = phones.findViewById(android.R.id.list);
        // getView builds Desk's row at position 1 even if the list is not laid out, and tapping
        // its container opens that phone's options. Option 1 is the one the test uses to delete
        // the phone.
        list.getAdapter().getView(1, null, list).findViewById(R.id.my_phone_container).performClick();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        running.host.nextStarted(phones, 500);
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001003");
        Activity making = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        // With a default callback phone set, the call skips the source prompt and goes straight to
        // the status screen.
        Intent status = running.host.nextStarted(making, 2000);
        assertEquals("com.cysadex.ctd.frontend.CTDCallStatusActivity", status.getComponent().getClassName());
        Activity progress = Robolectric.buildActivity(com.cysadex.ctd.frontend.CTDCallStatusActivity.class, status).setup().get();
        java.util.Map<String, Object> placed = null;
        // Polls up to 10 s for the provider's call to 5550001003. If none appears, placed stays
        // null and the next line fails with a NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; placed == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(progress, 200);
            placed = running.server.store().calls.values().stream()
                    .filter(c -> "5550001003".equals(c.get("calledDevice"))).findFirst().orElse(null);
        }
        // The call must come from Home, 5550008888. This shows the default still points at Home
        // after the phone listed before it was deleted.
        assertEquals("5550008888", placed.get("callingDevice"));
    }

    /** A call to the number, from the callback phone "Desk"; returns the progress screen once the app has the provider's ID of the call. */
    private Activity callbackFromDeskTo(String number) throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        Activity making = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        running.host.nextStarted(making, 1000);
        ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Desk is at position 1, after the account's own number at position 0.
        assertEquals("Desk", sources.getAdapter().getItem(1));
        Shadows.shadowOf(sources).performItemClick(1);
        Intent status = running.host.nextStarted(making, 2000);
        assertEquals("com.cysadex.ctd.frontend.CTDCallStatusActivity", status.getComponent().getClassName());
        Activity progress = Robolectric.buildActivity(com.cysadex.ctd.frontend.CTDCallStatusActivity.class, status).setup().get();
        // The app's call profile is read through the static App.contactProvider. The same object
        // is locked on each pass of the loop below.
        max.CallProfileData made = com.cysadex.global.App.contactProvider.getQueueHolder().mailbox.workRequestManager.getCallProfileValue();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Object callId;
            // The field is read under the object's lock, so the loop sees the value the app last
            // wrote under that same lock.
            synchronized (made) {
                callId = made.e;
            }
            java.util.Map<String, Object> held = running.server.store().calls.get(callId);
            // The loop ends once the value read names a provider call to this number. After 10 s
            // it returns the screen anyway, without asserting.
            if (held != null && number.equals(held.get("calledDevice"))) {
                break;
            }
            running.host.nextStarted(progress, 200);
        }
        return progress;
    }

    @Test
    public void callbackCallShowsYourPhoneRungThenTheOtherThenConnectedOrBusy() throws Exception {
        Activity progress = callbackFromANewPhoneTo("5550001001");
        android.widget.TextView status = progress.findViewById(R.id.ctd_status);
        // The status shows that this phone is being called first, before the provider rings the
        // other party.
        waitForText(progress, status, R.string.ctd_calling_you);
        // The tests play the two phones at the provider.
        assertTrue(running.server.store().answer("5550009999"));
        waitForText(progress, status, R.string.ctd_calling_target);
        assertTrue(running.server.store().answer("5550001001"));
        waitForText(progress, status, R.string.ctd_call_connected);
        progress.findViewById(R.id.ctd_end_button).performClick();
        running.host.nextStarted(progress, 3000);

        progress = callbackFromDeskTo("5550001003");
        status = progress.findViewById(R.id.ctd_status);
        waitForText(progress, status, R.string.ctd_calling_you);
        assertTrue(running.server.store().answer("5550009999"));
        // In the second call the far end reports busy after Desk has answered, so the status must
        // change to the busy text instead of showing connected.
        assertTrue(running.server.store().fail("5550001003", "busy"));
        waitForText(progress, status, R.string.ctd_target_busy);
    }

    @Test
    public void connectedCallOnAnotherPhoneIsPulledToThisOneFromTheOverlay() throws Exception {
        Activity progress = callbackFromANewPhoneTo("5550001003");
        assertTrue(running.server.store().answer("5550009999"));
        assertTrue(running.server.store().answer("5550001003"));
        // The phone's own line goes off hook while the provider's call events give the account a connected call: the overlay shows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK));
        View overlay = null;
        for (long end = System.currentTimeMillis() + 5000; overlay == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(progress, 200);
            // The overlay is not inside any activity, so it is searched for among every view added
            // to the WindowManager, and only a visible one counts.
            for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                    RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class))).getViews()) {
                if (view instanceof com.cysadex.overlay.ui.OverlayLayout && view.getVisibility() == View.VISIBLE) {
                    overlay = view;
                }
            }
        }
        assertNotNull(overlay);
        // Its handle opens it; its switch-device button opens the pull screen with the account's call.
        overlay.findViewById(R.id.overlay_handle).performClick();
        running.host.nextStarted(progress, 1000);
        overlay.findViewById(R.id.overlay_switch_device_button).performClick();
        Intent pull = running.host.nextStarted(progress, 3000);
        max.CallStatus call = pull.getParcelableExtra("CallStatus");
        // The pull screen receives the call that is connected on another phone, to 5550001003.
        assertEquals("5550001003", call.number);

        Activity screen = Robolectric.buildActivity(com.cysadex.calljump.frontend.CallPullActivity.class, pull).setup().get();
        View button = screen.findViewById(R.id.callPullButton);
        // The pull button stays disabled until the screen has checked the call, so this polls up
        // to 3 s before tapping.
        for (long end = System.currentTimeMillis() + 3000; !button.isEnabled() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        button.performClick();
        TextView description = screen.findViewById(R.id.description);
        List<java.util.Map<String, Object>> actions = running.server.store().callActions;
        // The provider's reply is matched as text in the action log. The extra 500 ms run
        // afterwards lets the screen react to the reply before it is checked.
        for (long end = System.currentTimeMillis() + 5000; !actions.toString().contains("SingleStepTransferCallResponse")
                && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        running.host.nextStarted(screen, 500);
        // The last logged action is the transfer request itself, checked for the call ID and the
        // target number.
        java.util.Map<String, Object> transfer = actions.get(actions.size() - 1);
        assertEquals("SingleStepTransferCall", transfer.get("objectType"));
        // The call moves to this phone's own number, where the app registers.
        assertEquals("5550001002", ((java.util.Map<?, ?>) transfer.get("request")).get("transferredTo"));
        assertTrue(transfer.get("request").toString().contains(call.callId));
        assertEquals(screen.getString(R.string.call_status_pulling_call), description.getText().toString());
        // After the transfer request the screen stays open and shows that the call is being
        // pulled.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void callMovedToTheMobileIsTransferredThereOnceTheProviderKnowsIt() throws Exception {
        // A phone with a mobile line and its number.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        // The mobile number stored here is the target that a move to the mobile must use.
        max.AccountTypes.putString("mobilenumber", "5550009999");
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001003");
        Intent next = running.host.nextStarted(Robolectric.buildActivity(MakeCallActivity.class, call).setup().get(), 5000);
        ShadowPJSUA.EngineCall engineCall = ShadowPJSUA.current().calls().values().iterator().next();
        InCallActivity screen = Robolectric.buildActivity(InAudioCallActivity.class, next).setup().get();
        running.host.nextStarted(screen, 500);
        List<java.util.Map<String, Object>> actions = running.server.store().callActions;

        // A call the provider does not know can't be moved.
        moveToMobile(screen, actions, "invalidCallID");
        for (long end = System.currentTimeMillis() + 5000;
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(screen.getString(R.string.call_jump_network_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The call is now registered at the provider under the engine's SIP call ID, from
        // 5550001002 to 5550001003, so the same move succeeds.
        running.server.store().sipCall("5550001002", engineCall.sipCallId, "5550001002", "5550001003");
        moveToMobile(screen, actions, "SingleStepTransferCallResponse");
        java.util.Map<?, ?> request = (java.util.Map<?, ?>) actions.get(actions.size() - 1).get("request");
        assertEquals("5550009999", request.get("transferredTo"));
        // The transfer names the call by the engine's SIP call ID, which is why the provider had
        // to know that ID first.
        assertEquals(engineCall.sipCallId, ((java.util.Map<?, ?>) request.get("activeCall")).get("callID"));
    }

    @Test
    public void answeredIncomingCallIsMovedToTheMobileUnderItsSipCallId() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        max.AccountTypes.putString("mobilenumber", "5550009999");
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class).setup().get();
        ShadowPJSUA.EngineCall engineCall = ring(main, "5550001003");
        ringingNotification("5550001003").actions[1].actionIntent.send();
        InCallActivity screen = Robolectric.buildActivity(InAudioCallActivity.class, lastStarted(main, InAudioCallActivity.class))
                .setup().get();
        running.host.nextStarted(screen, 500);
        List<java.util.Map<String, Object>> actions = running.server.store().callActions;
        // For an incoming call the provider holds the call with the caller, 5550001003, as the
        // calling side and this account as the called side.
        running.server.store().sipCall("5550001002", engineCall.sipCallId, "5550001003", "5550001002");
        moveToMobile(screen, actions, "SingleStepTransferCallResponse");
        java.util.Map<?, ?> request = (java.util.Map<?, ?>) actions.get(actions.size() - 1).get("request");
        assertEquals(engineCall.sipCallId, ((java.util.Map<?, ?>) request.get("activeCall")).get("callID"));
    }

    /** Taps the switch button, confirms moving the call to the mobile, and waits for the provider's answer. */
    private void moveToMobile(InCallActivity screen, List<java.util.Map<String, Object>> actions, String answer) throws Exception {
        // Only actions logged after this point are searched, so earlier replies cannot satisfy the
        // wait.
        int before = actions.size();
        // Bob's meetings add the meeting button, so the switch is among the More options.
        screen.findViewById(R.id.moreButton).performClick();
        running.host.nextStarted(screen, 200);
        ListView options = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Every option whose text is exactly "Switch" gets clicked. If there is none, the
        // confirmation lookup below finds some other dialog or none.
        for (int i = 0; i < options.getCount(); i++) {
            if ("Switch".equals(options.getItemAtPosition(i))) {
                options.performItemClick(null, i, i);
            }
        }
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                !actions.subList(before, actions.size()).toString().contains(answer) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        // The extra 300 ms lets the screen act on the reply before the caller checks the outcome.
        running.host.nextStarted(screen, 300);
        assertTrue(actions.subList(before, actions.size()).toString().contains(answer));
    }

    /** Waits until the status shows the string (the screen pads it with a space). */
    private void waitForText(Activity screen, android.widget.TextView view, int stringId) throws Exception {
        // The screen pads the status with a trailing space, so the expected text is the string
        // followed by " ".
        String expected = screen.getString(stringId) + " ";
        // contentEquals compares the text without converting it to a String.
        for (long end = System.currentTimeMillis() + 5000; !expected.contentEquals(view.getText()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void lostNetworkUnregistersAndItsReturnRegistersAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Registration from setUp is confirmed first, so losing it below is caused by the network
        // change.
        assertTrue(ShadowPJSUA.current().isRegistered());
        // No active network plus the connectivity broadcast is how the app learns the network is
        // gone.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (long end = System.currentTimeMillis() + 3000; ShadowPJSUA.current().isRegistered() && System.currentTimeMillis() < end; ) {
            // There is no screen to wait on, so the app is settled and the test sleeps 100 ms
            // between checks.
            running.host.settle();
            Thread.sleep(100);
        }
        assertFalse(ShadowPJSUA.current().isRegistered());

        // It comes back as mobile data, over which the provider's provisioning lets Bob call.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (long end = System.currentTimeMillis() + 5000; !ShadowPJSUA.current().isRegistered() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertTrue(ShadowPJSUA.current().isRegistered());
    }

    @Test
    public void secondCallAnsweredHoldsTheFirstAndTheTwoAreSwappedAndMerged() throws Exception {
        Activity both = secondCallAnswered();
        // calls() is keyed by call ID, and this test expects the first and second calls to get IDs
        // 0 and 1.
        ShadowPJSUA.EngineCall firstCall = ShadowPJSUA.current().calls().get(0);
        ShadowPJSUA.EngineCall secondCall = ShadowPJSUA.current().calls().get(1);
        // Answering the second call puts the first on hold.
        assertTrue(firstCall.held);
        assertEquals(5, secondCall.state);

        // Two calls are the most there may be, so a third is refused and the call talked on stays up.
        Activity third = Robolectric.buildActivity(MakeCallActivity.class, new Intent(both, MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001004")).setup().get();
        for (long end = System.currentTimeMillis() + 5000;
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(third, 200);
        }
        // The third call is refused with a toast, the engine still has exactly 2 calls, and the
        // call in use is left off hold.
        assertEquals(third.getString(R.string.call_maximum_number_of_calls), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowPJSUA.current().calls().size());
        assertFalse(secondCall.held);

        both.findViewById(R.id.swap_calls_wrapper).performClick();
        // Swapping takes the first call off hold and puts the second on hold; this polls until the
        // second call is held.
        for (long end = System.currentTimeMillis() + 3000; !secondCall.held && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(both, 200);
        }
        assertFalse(firstCall.held);
        assertTrue(secondCall.held);

        assertTrue(both.findViewById(R.id.mergeCallsButton).isEnabled());
        assertEquals("Merge calls", ((android.widget.TextView) both.findViewById(R.id.mergeCallsButton)).getText().toString());
        both.findViewById(R.id.mergeCallsButton).performClick();
        for (long end = System.currentTimeMillis() + 3000; !firstCall.merged && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(both, 200);
        }
        // After merging, both calls are marked merged and neither is held.
        assertTrue(firstCall.merged && secondCall.merged);
        assertFalse(firstCall.held || secondCall.held);
    }

    @Test
    public void completingTheTransferJoinsTheTwoCallersAndEndsBothCalls() throws Exception {
        Activity both = secondCallAnswered();
        ShadowPJSUA.EngineCall secondCall = ShadowPJSUA.current().calls().get(1);
        assertTrue(both.findViewById(R.id.completeTransferButton).isEnabled());
        assertEquals("Complete transfer", ((android.widget.TextView) both.findViewById(R.id.completeTransferButton)).getText().toString());
        both.findViewById(R.id.completeTransferButton).performClick();
        for (long end = System.currentTimeMillis() + 3000;
                !ShadowPJSUA.current().calls().isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(both, 200);
        }
        // The second call is transferred to the first call's remote URI, which joins the two
        // callers, and then both engine calls end.
        assertEquals("sip:5550001001@127.0.0.1", secondCall.transferredTo);
        assertTrue(ShadowPJSUA.current().calls().isEmpty());
    }

    @Test
    public void callHistoryFromTheProviderCallsBackAndIsCleared() throws Exception {
        // TabId opens the main screen on the call-history tab.
        Intent history = new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                .putExtra("TabId", max.Tab.CALLLOG);
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class, history).setup().get();
        running.host.nextStarted(main, 3000);
        // listOfRows finds the list whose rows hold the phone button. The provider's history is
        // expected with Carol first and Alice second.
        ListView calls = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.call_log_phone);
        View carol = calls.getChildAt(0);
        assertEquals("Carol Test", ((TextView) carol.findViewById(R.id.name_label)).getText().toString());
        // getView builds the second row even if it has not been laid out as a child yet.
        View alice = calls.getAdapter().getView(1, null, calls);
        assertEquals("Alice Test", ((TextView) alice.findViewById(R.id.name_label)).getText().toString());
        carol.findViewById(R.id.call_log_phone).performClick();
        // Tapping the phone button on a history entry calls that entry's number back.
        assertTrue(running.host.dialledFrom(main).startsWith("sip:5550001003@"));

        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.call_log_clear));
        running.host.nextStarted(main, 500);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        running.host.nextStarted(main, 2000);
        // Once the history is cleared and the clear is confirmed, the list is no longer shown.
        assertFalse(calls.isShown());
    }

    /**
     * On a call to 5550001001, a call from 5550001003 comes in and is answered from its
     * notification; returns the call screen then shown for the two.
     */
    private Activity secondCallAnswered() throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001001");
        Activity dialling = Robolectric.buildActivity(MakeCallActivity.class, call).setup().get();
        // lastStarted waits for the latest call-screen intent that the dialling screen started, so
        // the first call screen is built from its final state.
        Activity first = Robolectric.buildActivity(InAudioCallActivity.class, lastStarted(dialling, InAudioCallActivity.class))
                .setup().get();
        // The second call rings while the first call's screen is open.
        ring(first, "5550001003");
        ringingNotification("5550001003").actions[1].actionIntent.send();
        // Answering starts the call screen again, now for both calls, and the newest intent of
        // that screen is the one built.
        Activity both = Robolectric.buildActivity(InAudioCallActivity.class, lastStarted(first, InAudioCallActivity.class))
                .setup().get();
        running.host.nextStarted(both, 500);
        return both;
    }

    /**
     * Hands the call screen the updates the app sends it while it runs, until it finishes; the next
     * other screen started within millis, else null.
     */
    private Intent takeCallUpdates(org.robolectric.android.controller.ActivityController<InAudioCallActivity> audio,
            long millis) throws Exception {
        Intent next;
        // Call-screen intents are delivered to the open screen as new intents, the way a running
        // activity receives them, unless it is finishing. The loop ends at the first other
        // screen's intent, or at null when nothing is started within millis.
        while ((next = running.host.nextStarted(audio.get(), millis)) != null
                && InAudioCallActivity.class.getName().equals(next.getComponent().getClassName())) {
            if (!audio.get().isFinishing()) {
                audio.newIntent(next);
            }
        }
        return next;
    }

    /** A call from the number comes in while the given screen is open. */
    private ShadowPJSUA.EngineCall ring(Activity screen, String number) throws Exception {
        // Lets the given screen run for 500 ms first, so the call arrives at a screen that is
        // already up.
        running.host.nextStarted(screen, 500);
        // The call's remote URI is built as "sip:" plus the number, and the returned ID looks up
        // the engine's record of the call.
        int id = ShadowPJSUA.current().incomingCall("sip:" + number + "@127.0.0.1");
        return ShadowPJSUA.current().calls().get(id);
    }

    /** The incoming-call notification naming the caller, with its Decline and Answer actions. */
    private Notification ringingNotification(String number) throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            // Only a notification whose title contains the number and which has actions matches.
            // String.valueOf turns a missing title into "null" instead of throwing.
            for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(Shadows.shadowOf(notification).getContentTitle()).contains(number)
                        && notification.actions != null) {
                    return notification;
                }
            }
            running.host.settle();
            Thread.sleep(100);
        }
        // After 5 s with no match the test fails here with a clear message.
        throw new AssertionError("no incoming-call notification");
    }

    /** Runs the app for up to 5 s until the given screen is started; its class name, else null. */
    private String startedUntil(Activity from, Class<?> screen) throws Exception {
        Intent started = lastStarted(from, screen);
        // Gives the screen's class name if any matching intent was started, else null, so tests
        // can compare both cases with assertEquals.
        return started == null ? null : screen.getName();
    }

    /** The last intent that started the given screen while the app ran for up to 5 s; null if none. */
    private Intent lastStarted(Activity from, Class<?> screen) throws Exception {
        Intent last = null;
        // Keeps the latest matching intent, and returns it at the first 200 ms step that starts
        // nothing. For example, intents call screen, call screen, then null return the second one.
        // With no match at all, it runs the full 5 s and returns null.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Intent started = running.host.nextStarted(from, 200);
            if (started != null && started.getComponent().getClassName().equals(screen.getName())) {
                last = started;
            } else if (started == null && last != null) {
                return last;
            }
        }
        return last;
    }

    @Test
    public void dialerCallsTheNumberTyped() throws Exception {
        Activity main = dialer();
        // The keys spell 5550001001 one digit at a time.
        for (int id : new int[] {R.id.ctd_5, R.id.ctd_5, R.id.ctd_5, R.id.ctd_0, R.id.ctd_0, R.id.ctd_0,
                R.id.ctd_1, R.id.ctd_0, R.id.ctd_0, R.id.ctd_1}) {
            main.findViewById(id).performClick();
        }
        // The display may format the number, so everything except digits is removed before
        // comparing.
        assertEquals("5550001001", ((TextView) main.findViewById(R.id.dialedNumberView)).getText().toString()
                .replaceAll("[^0-9]", ""));
        main.findViewById(R.id.callButton).performClick();
        // The first 15 characters are "sip:" (4) plus the 10 digits plus "@", so the check ignores
        // the host part.
        assertEquals("sip:5550001001@", running.host.dialledFrom(main).substring(0, 15));
    }

    @Test
    public void dialersOneKeyHeldCallsVoicemail() throws Exception {
        Activity main = dialer();
        // A long press on 1 calls the voicemail access number the provider gave.
        main.findViewById(R.id.ctd_1).performLongClick();
        assertEquals("sip:5550000150@", running.host.dialledFrom(main).substring(0, 15));
    }

    private Activity dialer() throws Exception {
        // TabId opens the main screen on the dialer tab. The 1 s run lets its keys come up before
        // they are tapped.
        Intent dialer = new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                .putExtra("TabId", max.Tab.DIALER);
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class, dialer).setup().get();
        running.host.nextStarted(main, 1000);
        return main;
    }
}
