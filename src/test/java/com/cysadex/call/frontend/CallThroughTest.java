/*
 * Checks how the app intercepts calls that the phone's own dialer places once calling on the
 * business SIM is chosen, driving the app under Robolectric through the RunningApp rule. dial
 * fires the platform's ordered new-outgoing-call broadcast and returns the final result data the
 * app leaves. A null result comes with a call the app places through TelecomManager; a number
 * comes back when the app lets the dialer go ahead. The meeting tests also start a local chat
 * server and connect a Smack client that can answer invitations, and they record the states the
 * chat view model emits. waitFor keeps settling the host until its condition holds or time runs
 * out, and it never fails by itself, so each wait is followed by an assertion.
 */
package com.cysadex.call.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.view.View;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelecomManager;
import start.RunningApp;
import static start.AppHost.rawContactOf;
import static start.AppHost.rowsOf;

/**
 * Business-SIM call-through: a call dialled on the phone's own dialer is taken over, prepared with
 * the provider and placed through the access number it gives; a refused one is offered on the SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class CallThroughTest {
    /**
     * Gives each test its host (login, settle, started intents, dialled numbers) and the provider
     * server whose store the assertions read and edit.
     */
    @Rule
    public final RunningApp running = new RunningApp();
    /** Alice's app, on a plain chat client, and the message bodies it received. */
    private org.jivesoftware.smack.XMPPConnection alice;
    /**
     * Copy-on-write because the Smack listener appends from the connection's own thread while
     * waitFor reads on the test thread.
     */
    private final List<String> toAlice = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Test
    public void dialledCallGoesThroughTheAccessNumberAndARefusedOneOnTheSim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow device must report telephony before login, as in each test here that dials.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        running.host.logInAndRegister("5550001003", "Carol3pass");
        // The mode is chosen before any dial; with another SIM chosen, as in
        // callDialledByAUserOnAnotherSimIsLeftAlone, the broadcast's data comes back unchanged.
        callOnTheBusinessSim();
        ShadowTelecomManager telecom = Shadows.shadowOf(app.getSystemService(TelecomManager.class));

        // A null result means the dialer's call was taken over. The app's own call then shows up
        // at telecom, addressed to the access number the provider returned, for example
        // tel:5550008003 for a dialled 5550001001.
        assertNull(dial(app, "5550001001"));
        waitFor(() -> telecom.getAllOutgoingCalls().size() == 1);
        assertEquals("tel:5550008003", telecom.getAllOutgoingCalls().get(0).address.toString());
        // The server's most recent call action is the prepare request, and its request map carries
        // the number the user dialled, not the access number.
        Map<?, ?> prepared = running.server.store().callActions.get(running.server.store().callActions.size() - 1);
        assertEquals("5550001001", ((Map<?, ?>) prepared.get("request")).get("number"));
        // The access number itself comes back unchanged, so the call the app placed is not taken
        // over a second time.
        assertEquals("5550008003", dial(app, "5550008003"));

        // The provider can't take a two-digit number: the user calls it on the SIM instead.
        assertNull(dial(app, "12"));
        // A one-element array lets the lambda hand back the view it finds, since a lambda can only
        // capture effectively final locals.
        View[] useSim = new View[1];
        // The offer is looked for in every window the shadow window manager holds, not in an
        // activity; views without the button map to null and are dropped.
        waitFor(() -> (useSim[0] = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().<View>map(v -> v.findViewById(R.id.useSimNumberButton))
                .filter(java.util.Objects::nonNull).findFirst().orElse(null)) != null);
        // Using the SIM places a second outgoing call, to the bare number, after the access-number
        // call at index 0.
        useSim[0].performClick();
        assertEquals("tel:12", telecom.getAllOutgoingCalls().get(1).address.toString());
        // Dialled again, the short number now comes back unchanged, so the dialer places it
        // itself.
        assertEquals("12", dial(app, "12"));
    }

    @Test
    public void businessSimCallIsMovedToAMeetingFromTheOverlay() throws Exception {
        // Closed in the finally block, after the chat client has disconnected.
        AutoCloseable chatServer = start.AppHost.startChatServer();
        try {
            // With accepts set, the chat client answers the invitation with Accept.
            List<Object> states = callMovedToAMeeting(true);
            us.zoom.sdk.MeetingService sdk = us.zoom.sdk.ZoomSDK.getInstance().getMeetingService();
            // The longer 20-second wait covers the round trips through the chat server and the
            // provider.
            waitFor(() -> running.server.store().callActions.toString().contains("UpliftExecute"), 20000);
            java.util.List<String> sent = new java.util.ArrayList<>();
            // Each action is listed by its objectType, with the suffix refused when it has no
            // result, so one assertion checks both the order and that none was refused.
            for (Map<String, Object> action : running.server.store().callActions) {
                sent.add(action.get("objectType") + (action.get("result") != null ? "" : " refused"));
            }
            assertEquals("[ByodPrepareForCall, UpliftPrepare, UpliftExecute]", sent.toString());
            assertEquals(us.zoom.sdk.MeetingStatus.MEETING_STATUS_INMEETING, sdk.getMeetingStatus());
            // The meeting's dial-out, which the call moved onto, answers.
            assertTrue(sdk.answerDialOut());
            // states fills from the view model's subject as the move goes on; the wait lasts until
            // SUCCESS arrives.
            waitFor(() -> states.contains(max.UpliftState.SUCCESS));
            assertEquals("[CONNECTING_AUDIO, SUCCESS]", states.toString());
        } finally {
            alice.disconnect();
            chatServer.close();
        }
    }

    @Test
    public void businessSimCallEndingBeforeItsMeetingStartsFailsTheMove() throws Exception {
        AutoCloseable chatServer = start.AppHost.startChatServer();
        try {
            // Without accepts the invitation stays unanswered, so the meeting cannot start before
            // the call ends.
            List<Object> states = callMovedToAMeeting(false);
            waitFor(() -> toAlice.toString().contains("Action=Invite"), 20000);
            // The phone's call ends before Alice joins: the move fails and Alice's invitation is cancelled.
            Application app = RuntimeEnvironment.getApplication();
            // Call state 0 is TelephonyManager's idle state. The shadow's state is set and the
            // state-change broadcast is sent, so the app sees the end whichever way it reads it.
            Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(0);
            app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_IDLE));
            waitFor(() -> toAlice.toString().contains("Action=Cancel"));
            // Only FAILED was emitted: the move never reached CONNECTING_AUDIO.
            assertEquals("[FAILED]", states.toString());
            assertTrue(toAlice.toString(), toAlice.toString().contains("Action=Cancel"));
        } finally {
            alice.disconnect();
            chatServer.close();
        }
    }

    /**
     * Carol, with meetings, calls Alice on her business SIM and presses Start meeting on the call's overlay; Alice's
     * app, a plain chat client, answers its invitation with Accept when accepts is set. Returns the uplift's states.
     */
    @SuppressWarnings("unchecked")
    private List<Object> callMovedToAMeeting(boolean accepts) throws Exception {
        // Connects a Smack client to the local chat server and logs in as the callee, with
        // resource test.
        alice = new org.jivesoftware.smack.XMPPConnection(
                new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        alice.connect();
        alice.login("5550001001", "Alice1pass", "test");
        // Records every message body, where String.valueOf turns a missing body into null. When
        // accepts is set and the body holds Action=Invite, it replies on the same thread with only
        // that action changed to Accept.
        alice.addPacketListener(packet -> {
            String body = ((org.jivesoftware.smack.packet.Message) packet).getBody();
            toAlice.add(String.valueOf(body));
            if (accepts && body != null && body.contains("Action=Invite")) {
                org.jivesoftware.smack.packet.Message accept = new org.jivesoftware.smack.packet.Message(packet.getFrom(),
                        org.jivesoftware.smack.packet.Message.Type.chat);
                accept.setThread(((org.jivesoftware.smack.packet.Message) packet).getThread());
                accept.setBody(body.replace("Action=Invite", "Action=Accept"));
                alice.sendPacket(accept);
            }
        }, new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        // and is Carol's chat contact.
        alice.addPacketListener(packet -> {
            if (((org.jivesoftware.smack.packet.Presence) packet).getType() == org.jivesoftware.smack.packet.Presence.Type.subscribe) {
                org.jivesoftware.smack.packet.Presence subscribed = new org.jivesoftware.smack.packet.Presence(
                        org.jivesoftware.smack.packet.Presence.Type.subscribed);
                subscribed.setTo(packet.getFrom());
                alice.sendPacket(subscribed);
            }
        }, new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class));
        // Built now but sent only after the app user has logged in, so her side is online to
        // receive it.
        org.jivesoftware.smack.packet.Presence subscribe = new org.jivesoftware.smack.packet.Presence(
                org.jivesoftware.smack.packet.Presence.Type.subscribe);
        subscribe.setTo("5550001003@localhost");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Carol's phone keeps the group's directory among its contacts, and she has meetings.
        List<Object> mashups = (List<Object>) ((Map<String, Object>) running.server.store().serviceData.get("5550001003")
                .get("ClassOfService")).get("SubscribedMashups");
        mashups.set(0, "Accession Mobile [NativeVoice + CJ + CI + VVM + IM + ECM]");
        mashups.add("AccessionMeeting");
        running.host.logInAndRegister("5550001003", "Carol3pass");
        callOnTheBusinessSim();
        alice.sendPacket(subscribe);
        // Opening the contacts tab starts the sync that creates the raw contacts waited for below.
        org.robolectric.Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class, new Intent(app,
                com.cysadex.main.frontend.MainActivity.class).putExtra("TabId", max.Tab.CONTACTS)).setup();
        // On the phone, her chat contact and her line in the group's directory are one contact.
        waitFor(() -> rowsOf(android.provider.ContactsContract.RawContacts.CONTENT_URI, "sync1=? AND sourceid=?", "IMContact", "5550001001@localhost") > 0
                && rowsOf(android.provider.ContactsContract.RawContacts.CONTENT_URI, "sync1=? AND sourceid=?", "BGLine", "5550001001") > 0, 20000);
        // A TYPE_KEEP_TOGETHER aggregation exception merges the two raw contacts into one contact
        // on the phone.
        android.content.ContentValues join = new android.content.ContentValues();
        join.put(android.provider.ContactsContract.AggregationExceptions.TYPE, android.provider.ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        join.put(android.provider.ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactOf("IMContact", "5550001001@localhost"));
        join.put(android.provider.ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactOf("BGLine", "5550001001"));
        app.getContentResolver().update(android.provider.ContactsContract.AggregationExceptions.CONTENT_URI, join, null, null);
        // The subscription is made before the call, so no state emitted during the move is missed;
        // copy-on-write because emissions may come from other threads.
        List<Object> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        ((max.ChatViewModel) org.koin.java.KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(kotlin.jvm.internal
                .Reflection.getOrCreateKotlinClass(max.ChatViewModel.class), null, null)).stateSubject.subscribe(states::add);

        // Carol calls Alice on her business SIM; Alice answers; the phone is off hook.
        dial(app, "5550001001");
        // The server's store reports when the callee's leg is answered.
        waitFor(() -> running.server.store().answer("5550001001"));
        // Call state 2 is TelephonyManager's off-hook state, sent both to the shadow and as a
        // broadcast.
        Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(2);
        app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK));
        View[] overlay = new View[1];
        // The overlay is the first visible OverlayLayout among the window manager's views.
        waitFor(() -> (overlay[0] = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().filter(v -> v instanceof com.cysadex.overlay.ui.OverlayLayout && v.getVisibility() == View.VISIBLE)
                .findFirst().orElse(null)) != null);
        // Clicking the handle opens the overlay; the wait on a condition that never holds is a
        // one-second pause that keeps settling the host before the start-meeting button is
        // pressed.
        overlay[0].findViewById(R.id.overlay_handle).performClick();
        waitFor(() -> false, 1000);
        overlay[0].findViewById(R.id.overlay_start_meeting_button).performClick();
        // The list is still filling; callers wait on it for the state they expect.
        return states;
    }

    @Test
    public void callDialledByAUserOnAnotherSimIsLeftAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        running.host.logInAndRegister("5550001003", "Carol3pass");
        // The first-run question: she answers 'No, I use another SIM'.
        Activity businessSim = Robolectric.buildActivity(com.cysadex.login.frontend.ConfigureBusinessSimActivity.class).setup().get();
        businessSim.findViewById(R.id.notUsingBusinessSimButton).performClick();
        // Waits for the activity the answer starts, up to one second, so the choice is applied
        // before dialling.
        running.host.nextStarted(businessSim, 1000);

        // With another SIM, the number comes back unchanged and the provider receives no call
        // action.
        assertEquals("5550001002", dial(app, "5550001002"));
        assertTrue(running.server.store().callActions.isEmpty());
    }

    /** In calling options the user chooses to make her calls on the business SIM. */
    private void callOnTheBusinessSim() throws Exception {
        Activity mode = Robolectric.buildActivity(com.cysadex.settings.frontend.CallingModeActivity.class).setup().get();
        // Picking the cellular option selects calling on the business SIM; nextStarted then lets
        // the choice settle.
        mode.findViewById(R.id.callSettingRadioButtonCellular).performClick();
        running.host.nextStarted(mode, 1000);
    }

    /** The phone's dialer places a call: the ordered broadcast's final result data is what it dials. */
    private String dial(Application app, String number) throws Exception {
        // The dash marks that no result has arrived, since null is itself a possible final result,
        // meaning the call was taken over.
        String[] dialled = {"-"};
        // Initial data is the number. Receivers in the app may rewrite it or clear it, and this
        // final receiver runs after all of them and reads what is left.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        waitFor(() -> !"-".equals(dialled[0]));
        return dialled[0];
    }

    /**
     * Defaults the timeout to 5 seconds.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        waitFor(done, 5000);
    }

    private void waitFor(java.util.function.BooleanSupplier done, long millis) throws Exception {
        // The condition is checked before each step; each step settles the host and sleeps 50 ms.
        // On timeout the loop simply ends, with no failure of its own.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(50);
        }
    }
}
