/*
 * Drives the app's chat, SMS, contact, group chat, file transfer and meeting screens under
 * Robolectric against a real XMPP server, with Smack clients playing Alice, Carol and Carol's
 * phone at the SMS gateway's domain. The RunningApp rule holds the app host and the server's
 * account data; most tests log Bob in through running.host, then build activities from the intents
 * the app starts. Waits are polling loops bounded by a wall-clock deadline, each turn calling
 * nextStarted or settle so the main looper and background work advance; the assertion after a loop
 * reports a timeout. Listeners collect stanzas into CopyOnWriteArrayList because Smack delivers
 * them on its own threads.
 */
package com.cysadex.im.frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.groupcontacts.frontend.GroupContactEditActivity;
import com.cysadex.groupcontacts.frontend.GroupContactViewDetailsActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;
import com.cysadex.meeting.frontend.MeetingInvitationActivity;
import com.cysadex.meeting.frontend.WaitingForParticipantsActivity;
import max.ConversationType;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;
import start.RunningApp;
import static start.AppHost.rawContactOf;
import static start.AppHost.rowsOf;

/** One-to-one chat after login, over the real chat server, with Alice on a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Gives each test its app host (running.host) and the server-side account data
     * (running.server) that mayUse edits before Bob logs in.
     */
    @Rule
    public final RunningApp running = new RunningApp();
    /**
     * Opened by setUp and closed last in tearDown, so no test shares a server with another.
     */
    private AutoCloseable chatServer;
    /**
     * Alice's client, connected and logged in by setUp for every test.
     */
    private XMPPConnection alice;
    /**
     * Carol's phone at sms.localhost, made only by the SMS and contact request helpers; it stays
     * null in other tests, which tearDown allows for.
     */
    private XMPPConnection carolsPhone;
    /**
     * Carol at the chat domain, made only by aliceAndCarolBecomeBobsChatContacts; null otherwise.
     */
    private XMPPConnection carol;

    /** Each test has a fresh chat server: stanzas a test left unacknowledged don't reach the next. */
    @Before
    public void setUp() throws Exception {
        // Started before Alice connects, since her connection goes to the server this brings up.
        chatServer = AppHost.startChatServer();
        // Connects to the loopback address on port 5222 with service name localhost, so Alice's
        // address is 5550001001@localhost.
        alice = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        alice.connect();
        // Resource test, so Alice's full address is 5550001001@localhost/test.
        alice.login("5550001001", "Alice1pass", "test");
    }

    @After
    public void tearDown() throws Exception {
        // Alice always exists here; the other two only when a helper made them, hence the null
        // check.
        alice.disconnect();
        for (XMPPConnection client : new XMPPConnection[] {carolsPhone, carol}) {
            if (client != null) {
                client.disconnect();
            }
        }
        // Closed after every client has disconnected from it.
        chatServer.close();
    }

    @Test
    public void messageTypedInConversationReachesContactAndReplyIsShown() throws Exception {
        // Logs the app in as Bob, 5550001002, whose chat address is 5550001002@localhost.
        running.host.logInAndRegister("5550001002", "Bob2pass");
        List<String> received = new CopyOnWriteArrayList<>();
        List<String> states = new CopyOnWriteArrayList<>();
        // Records message bodies and chat state notifications separately: a state-only message has
        // a null body, so it adds only to states, while the state's element name (such as
        // composing) goes to states.
        alice.addPacketListener(packet -> {
            String body = ((Message) packet).getBody();
            if (body != null) {
                received.add(body);
            }
            if (packet.getExtension("http://jabber.org/protocol/chatstates") != null) {
                states.add(packet.getExtension("http://jabber.org/protocol/chatstates").getElementName());
            }
        }, new PacketTypeFilter(Message.class));
        // The conversation is keyed by Alice's bare JID; the summary type tells IMActivity it is a
        // one-to-one chat with no saved contact.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ONE_TO_ONE_NO_CONTACT)
                .putExtra("conversation id", "5550001001@localhost");
        Activity screen = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
        // Used only to give the new screen 500 ms to finish setting up; any activity it starts is
        // ignored.
        running.host.nextStarted(screen, 500);
        // An empty message can't be sent.
        assertFalse(screen.findViewById(R.id.chat_send).isEnabled());
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("Hello Alice");
        // While Bob types, Alice's client is told he is composing.
        for (long end = System.currentTimeMillis() + 10000; !states.contains("composing") && System.currentTimeMillis() < end; ) {
            // Each turn advances the app by 200 ms; the composing notice must come from the typed
            // text alone, before send is tapped.
            running.host.nextStarted(screen, 200);
        }
        assertTrue(states.toString(), states.contains("composing"));
        // Send is enabled now that the entry has text.
        screen.findViewById(R.id.chat_send).performClick();
        // Waits for Alice to get a body; chat states arriving meanwhile don't add to received, so
        // the list prints as [Hello Alice].
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals("[Hello Alice]", received.toString());

        // Alice replies to Bob's bare JID; the server routes it to his app's session.
        Message reply = new Message("5550001002@localhost", Message.Type.chat);
        reply.setBody("Hi Bob");
        alice.sendPacket(reply);
        ListView history = screen.findViewById(android.R.id.list);
        // History should hold Bob's sent message at row 0 and Alice's reply at row 1.
        for (long end = System.currentTimeMillis() + 10000; history.getCount() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(2, history.getCount());
        ArrayList<View> shown = new ArrayList<>();
        // A fresh row view is built through the adapter and searched for the text, since the list
        // itself is not laid out in the test.
        history.getAdapter().getView(1, null, history).findViewsWithText(shown, "Hi Bob", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // Alice corrects her message: it is replaced, not added.
        Message correction = new Message("5550001002@localhost", Message.Type.chat);
        correction.setBody("Hi Bob, lunch?");
        // An empty replace element in the message correction namespace marks this message as a
        // correction of Alice's earlier one.
        correction.addExtension(new org.jivesoftware.smack.packet.DefaultPacketExtension("replace", "urn:xmpp:message-correct:0"));
        alice.sendPacket(correction);
        ArrayList<View> corrected = new ArrayList<>();
        // Row 1 is rebuilt each turn until it shows the corrected text; the loop ends at the first
        // turn with a match, so corrected holds only that turn's matches.
        for (long end = System.currentTimeMillis() + 10000; corrected.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
            history.getAdapter().getView(1, null, history).findViewsWithText(corrected, "Hi Bob, lunch?", View.FIND_VIEWS_WITH_TEXT);
        }
        // Still two rows: the correction changed the reply's row instead of adding a third.
        assertEquals(2, history.getCount());
        assertEquals(1, corrected.size());
    }

    @Test
    public void exportedHistoryIsHandedToTheMailAppWithTheConversationsMessages() throws Exception {
        // The phone has one mail app.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        // Registers a compose activity for mailto: SENDTO intents in Robolectric's package
        // manager, so exactly one mail app resolves.
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Message hello = new Message("5550001002@localhost", Message.Type.chat);
        hello.setBody("Meeting at noon");
        alice.sendPacket(hello);
        // Returns once Alice's message shows as a row, so the export has a message to include.
        Activity screen = conversationWithAliceShowingAnItem();
        ListView history = screen.findViewById(android.R.id.list);
        // clickMenuItem returns false when the item isn't in the options menu, so this also checks
        // that export is offered.
        assertTrue(org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.chat_export_history));
        Intent sent = running.host.nextStarted(screen, 5000);
        // The export goes out as SEND_MULTIPLE but is aimed straight at the mail app's component,
        // the one the SENDTO lookup finds.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        // The first stream is read back through the content resolver, as the mail app would, and
        // must hold the message text in UTF-8.
        android.net.Uri file = sent.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        try (java.io.InputStream in = screen.getContentResolver().openInputStream(file)) {
            String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Meeting at noon"));
        }
    }

    @Test
    public void smsToANumberGoesToItsAddressAtTheSmsGateway() throws Exception {
        // Sets Bob's class of service to one with SMS, connects Carol's phone at sms.localhost,
        // and only then logs Bob in.
        List<String> received = bobMaySendSmsAndCarolsPhoneReceives();
        // An smsto URI with Carol's number, as another app would send it, opens IMNewActivity with
        // her as recipient.
        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:5550001003"))
                .setClass(RuntimeEnvironment.getApplication(), IMNewActivity.class);
        Activity screen = Robolectric.buildActivity(IMNewActivity.class, sms).setup().get();
        running.host.nextStarted(screen, 2000);
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("Hello by SMS");
        screen.findViewById(R.id.chat_send).performClick();
        // received holds only messages with a body, so chat states from typing don't end the wait
        // early.
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(1, received.size());
        // The listener stores sender, a space, then the body; the prefix shows the SMS came from
        // one of Bob's sessions, and the suffix that the body ends with the typed text.
        assertTrue(received.get(0), received.get(0).startsWith("5550001002@localhost/"));
        assertTrue(received.get(0), received.get(0).endsWith(" Hello by SMS"));
    }

    @Test
    public void backspacePressedTwiceInTheEmptyRecipientBoxRemovesTheLastRecipient() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Two recipients, Carol then Alice, built from phone numbers with no contact passed.
        ArrayList<max.ImRecipient> two = new ArrayList<>(List.of(max.ImRecipient.Factory.fromPhoneNumber(null, "5550001003"),
                max.ImRecipient.Factory.fromPhoneNumber(null, "5550001001")));
        // Handed to IMNewActivity under the recipients extra, so the bar starts with both.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), IMNewActivity.class).putParcelableArrayListExtra("recipients", two);
        Activity screen = Robolectric.buildActivity(IMNewActivity.class, chat).setup().get();
        max.SelectContactsBarFragment bar = (max.SelectContactsBarFragment) ((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.im_new_msg);
        // Both are looked up among the contacts (which may reorder them) before the box is used.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !bar.getRecipients().stream().allMatch(r -> r.getContactName() != null); ) {
            // Each turn advances the app until every recipient has a contact name, which shows the
            // lookups have finished.
            running.host.nextStarted(screen, 200);
        }
        // A copy, because the bar's own list shrinks as recipients are removed; the expected
        // remainders below come from this snapshot.
        List<max.ImRecipient> shown = new ArrayList<>(bar.getRecipients());
        // Compared as sets since the lookups may reorder them.
        assertEquals(new java.util.HashSet<>(two), new java.util.HashSet<>(shown));
        View to = screen.findViewById(R.id.contactEntryBox);
        // The first press highlights the last recipient, the second removes it; on an empty box they do nothing.
        for (List<max.ImRecipient> left : List.of(shown.subList(0, 1), List.<max.ImRecipient>of(), List.<max.ImRecipient>of())) {
            // One pass per expected state: with shown as [X, Y], two presses leave [X]; two more
            // leave []; two more on the empty box still leave [].
            for (int press = 0; press < 2; press++) {
                // Down and up are both sent, as a real key press does, so the box sees a whole
                // press whichever event it acts on.
                to.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
                to.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DEL));
                // Lets the highlight or removal run before the next press.
                running.host.nextStarted(screen, 200);
            }
            assertEquals(left, new ArrayList<>(bar.getRecipients()));
        }
    }

    @Test
    public void quickReplyToACallIsSentByTheGatewayToTheCaller() throws Exception {
        List<String> received = bobMaySendSmsAndCarolsPhoneReceives();
        // The phone's dialer hands the reply to a call it declined to the app.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent goes straight to AppService through startService; the reply text rides in
        // EXTRA_TEXT and Carol's number in the smsto URI.
        app.startService(new Intent("android.intent.action.RESPOND_VIA_MESSAGE", android.net.Uri.parse("smsto:5550001003"))
                .setClass(app, com.cysadex.engine.AppService.class).putExtra(Intent.EXTRA_TEXT, "Can't talk now"));
        // No screen exists to pass to nextStarted, so each turn settles the host, idles the main
        // looper by 200 ms of its clock, and sleeps 50 ms of real time for the gateway's message
        // to arrive.
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // Exactly one SMS: the reply is sent once.
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith(" Can't talk now"));
    }

    @Test
    public void contactRequestsAreAcceptedAtOnceFromTheChatDomainAndFromElsewhereOnceBobAccepts() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Alice is in Bob's chat domain; each presence she gets is recorded as type, space,
        // sender.
        List<String> alicesAnswers = asksBob(alice);
        // Waits for the subscribed answer, which the app must send without any action from Bob.
        for (long end = System.currentTimeMillis() + 10000;
                !alicesAnswers.contains("subscribed 5550001002@localhost") && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertTrue(alicesAnswers.toString(), alicesAnswers.contains("subscribed 5550001002@localhost"));

        // The same request from sms.localhost; its answers are collected from here on.
        List<String> answers = carolsPhoneAsksBob();

        // Outside Bob's chat domain, the request is not accepted on its own: it waits in his chats.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ROSTER_REQUEST)
                .putExtra("conversation id", "5550001003@sms.localhost");
        // The ROSTER_REQUEST type with Carol's gateway JID opens her pending request as a
        // conversation.
        Activity screen = Robolectric.buildActivity(IMActivity.class, request).setup().get();
        ListView history = screen.findViewById(android.R.id.list);
        View accept = null;
        // Each turn scans every row for an accept control, since no fixed row holds the request;
        // accept stays null until one shows.
        for (long end = System.currentTimeMillis() + 10000; accept == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
            for (int i = 0; i < history.getCount() && accept == null; i++) {
                accept = history.getAdapter().getView(i, null, history).findViewById(R.id.contactRequestAccept);
            }
        }
        // Checked before the tap, so an acceptance sent on its own would fail here.
        assertFalse(answers.toString(), answers.contains("subscribed 5550001002@localhost"));
        // Tapping accept is what sends subscribed to Carol's phone.
        accept.performClick();
        for (long end = System.currentTimeMillis() + 10000;
                !answers.contains("subscribed 5550001002@localhost") && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(answers.toString(), answers.contains("subscribed 5550001002@localhost"));
    }

    @Test
    public void contactRequestSeenInTheChatListNoLongerCountsOnTheLauncherBadge() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Bob's one unheard voicemail is on the badge; Carol's request adds one.
        badgeBecomes(1);
        // Carol's phone asks from outside Bob's chat domain, so the request waits for him and adds
        // one to the badge.
        carolsPhoneAsksBob();
        badgeBecomes(2);
        // Bob opens his chats, which list the request: it counts as seen.
        Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                        .putExtra("TabId", max.Tab.CHAT)).setup();
        // Building MainActivity on the Chat tab lists the request, so the badge drops back to the
        // voicemail's one.
        badgeBecomes(1);
    }

    @Test
    public void conversationWithAChatContactIsListedInTheChats() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Alice subscribes to Bob and grants his subscription back, so she is his chat contact
        // both ways.
        becomesBobsChatContact(alice);
        Message hello = new Message("5550001002@localhost", Message.Type.chat);
        hello.setBody("Meeting at noon");
        alice.sendPacket(hello);
        // chatsShow builds MainActivity on the Chat tab and polls its rows for up to 15 s.
        assertTrue(chatsShow("Meeting at noon"));
    }

    @Test
    public void conversationOpenedForAContactShowsAMessageReceivedWhileOpen() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        becomesBobsChatContact(alice);
        Activity main = contactsPage();
        // Alice's row is found by her number; the integrated chat item makes MainActivity start
        // IMActivity.
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_integrated_chat);
        // IMActivity is built from the intent MainActivity started, so it opens with the extras
        // the app chose.
        Activity screen = Robolectric.buildActivity(IMActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        // Lets the screen set up before Alice sends, so the message arrives while the conversation
        // is open.
        running.host.nextStarted(screen, 1000);
        Message hello = new Message("5550001002@localhost", Message.Type.chat);
        hello.setBody("Hi Bob");
        alice.sendPacket(hello);
        ListView history = screen.findViewById(android.R.id.list);
        // One row means the live message was added without reopening the screen.
        for (long end = System.currentTimeMillis() + 10000; history.getCount() < 1 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(1, history.getCount());
    }

    @Test
    public void conversationsWithTwoSavedContactsAreListedInTheChatsEachInItsOwnRow() throws Exception {
        // Logs Bob in and makes Alice and Carol his chat contacts, waiting until the phone's
        // contacts hold both.
        aliceAndCarolBecomeBobsChatContacts();
        // One unread message from each: their rows are not merged as one contact's.
        for (XMPPConnection client : new XMPPConnection[] {alice, carol}) {
            Message hello = new Message("5550001002@localhost", Message.Type.chat);
            // getUser gives the full JID; its first 10 characters are the number, such as
            // 5550001001, so each body names its sender.
            hello.setBody("Lunch with " + client.getUser().substring(0, 10));
            client.sendPacket(hello);
        }
        // Each call opens a fresh MainActivity on the Chat tab and searches every row for the
        // text.
        assertTrue(chatsShow("Lunch with 5550001001"));
        assertTrue(chatsShow("Lunch with 5550001003"));
    }

    @Test
    public void conversationWhoseChatAddressAPhoneContactAlsoHoldsOpensFromTheChatsAndTakesAReply() throws Exception {
        aliceAndCarolBecomeBobsChatContacts();
        // A contact typed on the phone holds Carol's chat address too, so no single contact has it.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts an empty raw contact and takes its id from the returned URI, then adds an IM
        // data row with Carol's JID; with her chat contact, two contacts now hold her address.
        long raw = android.content.ContentUris.parseId(resolver.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, new android.content.ContentValues()));
        android.content.ContentValues im = new android.content.ContentValues();
        im.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, raw);
        im.put(android.provider.ContactsContract.Data.MIMETYPE, max.ContactRepository.IM_MIME_TYPE);
        im.put(android.provider.ContactsContract.Data.DATA1, "5550001003@localhost");
        resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, im);
        // String.valueOf turns a null body from a chat state or receipt into the string null, so
        // only real text can match.
        List<String> toCarol = new CopyOnWriteArrayList<>();
        carol.addPacketListener(packet -> toCarol.add(String.valueOf(((Message) packet).getBody())), new PacketTypeFilter(Message.class));
        for (XMPPConnection client : new XMPPConnection[] {alice, carol}) {
            Message hello = new Message("5550001002@localhost", Message.Type.chat);
            hello.setBody("Budget from " + client.getUser().substring(0, 10));
            client.sendPacket(hello);
        }
        // Alice's conversation, whose address one contact holds, opens as before; then Carol's, with its history.
        Activity screen = null;
        // Alice's conversation first, Carol's second; screen is left as Carol's, which the reply
        // is typed into.
        for (String from : new String[] {"5550001001", "5550001003"}) {
            // With tap set, the matching row is clicked, so MainActivity starts IMActivity for
            // that conversation.
            Activity main = chatsWith("Budget from " + from, true);
            screen = Robolectric.buildActivity(IMActivity.class, running.host.nextStarted(main, 3000)).setup().get();
            ListView history = screen.findViewById(android.R.id.list);
            for (long end = System.currentTimeMillis() + 10000; history.getCount() < 1 && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(screen, 200);
            }
            // The number is the failure message, naming which conversation lacked its history.
            assertEquals(from, 1, history.getCount());
        }
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("On my way");
        screen.findViewById(R.id.chat_send).performClick();
        // Carol's listener must get the reply, showing the conversation is addressed to her JID.
        for (long end = System.currentTimeMillis() + 10000; !toCarol.contains("On my way") && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(toCarol.toString(), toCarol.contains("On my way"));
    }

    @Test
    public void messageRowsOfAConversationHaveNoContactRequestControls() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Message hello = new Message("5550001002@localhost", Message.Type.chat);
        hello.setBody("Meeting at noon");
        alice.sendPacket(hello);
        ListView history = conversationWithAliceShowingAnItem().findViewById(android.R.id.list);
        // Row 0 is Alice's message; a message row must have no accept control, so findViewById
        // returns null.
        assertEquals(null, history.getAdapter().getView(0, null, history).findViewById(R.id.contactRequestAccept));
    }

    /** Whether Bob's chats (the main screen's Chat tab) come to show a row with the text. */
    private boolean chatsShow(String text) throws Exception {
        // chatsWith returns null only when no row showed the text within its 15 s.
        return chatsWith(text, false) != null;
    }

    /** Bob's chats (the main screen's Chat tab) once they show a row with the text, tapped if asked; null if none comes. */
    private Activity chatsWith(String text, boolean tap) throws Exception {
        // Each call builds a new MainActivity on the Chat tab; it is returned so a caller can read
        // what it starts after a tap.
        androidx.fragment.app.FragmentActivity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                        .putExtra("TabId", max.Tab.CHAT)).setup().get();
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 300);
            // The chat list fragment is looked up again each turn, as the page may add or replace
            // it while loading.
            ListView chats = ((max.ChatListFragment) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof max.ChatListFragment).findFirst().get()).getListView();
            for (int i = 0; i < chats.getCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                // Row views are built through the adapter rather than read from the list, since
                // the list is not laid out.
                chats.getAdapter().getView(i, null, chats).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    if (tap) {
                        // performItemClick fires the list's item click listener with the row's
                        // position and id, as a tap would.
                        chats.performItemClick(chats.getAdapter().getView(i, null, chats), i, chats.getItemIdAtPosition(i));
                    }
                    return main;
                }
            }
        }
        return null;
    }

    /** Waits until the app's launcher badge shows the count. */
    private void badgeBecomes(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 20 s; the badge count is read through AppHost each turn while the host settles and
        // the thread sleeps 100 ms.
        for (long end = System.currentTimeMillis() + 20000; AppHost.badge(app) != count && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertEquals(count, AppHost.badge(app));
    }

    @Test
    public void groupChatWithTwoChatContactsIsNamedRenamedAndLeftAfterOneIsRemoved() throws Exception {
        // Sets a class of service with group chat, makes Alice and Carol Bob's chat contacts, and
        // joins Carol's chat contact with her directory entry.
        directoryWithCarolsChatContact();
        List<String> invitations = new CopyOnWriteArrayList<>();
        for (XMPPConnection client : new XMPPConnection[] {alice, carol}) {
            // Both clients record the room JID of every invitation they get; two entries naming
            // one room are expected.
            MultiUserChat.addInvitationListener(client, (connection, room, inviter, reason, password, message) ->
                    invitations.add(room));
        }
        // A new message screen with no recipients yet.
        Activity screen = Robolectric.buildActivity(IMNewActivity.class).setup().get();
        android.widget.AutoCompleteTextView to = screen.findViewById(R.id.contactEntryBox);
        // Each number is typed at the end of the box and its chat address picked from the
        // suggestions; only Alice is typed, Carol comes from the directory below.
        for (String number : new String[] {"5550001001"}) {
            // Typed into the bar, the number is offered as the contact's chat address, which is picked.
            to.setSelection(to.length());
            to.getText().insert(to.getSelectionEnd(), number);
            // Stays -1 until a suggestion whose JID is number@localhost is found; the inner loop
            // stops at the first match.
            int chatAddress = -1;
            for (long end = System.currentTimeMillis() + 10000; chatAddress < 0 && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(screen, 200);
                for (int i = 0; i < to.getAdapter().getCount() && chatAddress < 0; i++) {
                    chatAddress = (number + "@localhost").equals(((max.ImRecipient) to.getAdapter().getItem(i)).getJid()) ? i : -1;
                }
            }
            // Calls the box's item click listener directly with the found position, as tapping the
            // suggestion would; the view arguments are null.
            to.getOnItemClickListener().onItemClick(null, null, chatAddress, chatAddress);
        }
        // Carol is added from the business group's directory.
        screen.findViewById(R.id.pickContactButton).performClick();
        // The pick button starts IMAddParticipantsActivity; its intent is kept to hand the result
        // back for that request.
        Intent choosing = running.host.nextStarted(screen, 2000);
        IMAddParticipantsActivity adding = Robolectric.buildActivity(IMAddParticipantsActivity.class, choosing).setup().get();
        tapCarolsDirectoryRow(adding, android.R.id.list);
        // Her chat address is picked, not her number.
        running.host.nextStarted(adding, 300);
        // The dialog lists Carol's addresses; row 0, her chat address, is chosen by clicking its
        // view.
        ListView addresses = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        addresses.getAdapter().getView(0, null, addresses).performClick();
        ((max.ContactsFragment<?>) adding.getSupportFragmentManager().getFragments().get(0)).doneButton.performClick();
        // Done finishes the picker; its result intent is then fed back to the new message screen
        // as RESULT_OK.
        assertTrue(adding.isFinishing());
        Shadows.shadowOf(screen).receiveResult(choosing, Activity.RESULT_OK, Shadows.shadowOf(adding).getResultIntent());
        max.SelectContactsBarFragment bar = (max.SelectContactsBarFragment) ((androidx.fragment.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof max.SelectContactsBarFragment).findFirst().get();
        // Up to 5 s for Carol to join Alice in the bar.
        for (long end = System.currentTimeMillis() + 5000; bar.getRecipients().size() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(2, bar.getRecipients().size());
        // An empty message can't be sent; the first message asks for the chat's subject.
        assertFalse(screen.findViewById(R.id.chat_send).isEnabled());
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("Lunch on Friday?");
        // Lets the text change settle; typing alone must not create the room, so nobody is invited
        // yet.
        running.host.nextStarted(screen, 200);
        assertTrue(invitations.isEmpty());
        screen.findViewById(R.id.chat_send).performClick();
        // Send opens the subject prompt before anything is sent; the latest dialog is that prompt.
        running.host.nextStarted(screen, 500);
        androidx.appcompat.app.AlertDialog subject = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // entryOf finds the first EditText in the dialog's view tree, so the prompt's field needs
        // no known id.
        entryOf(subject.getWindow().getDecorView()).setText("Friday lunch");
        subject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 15 s for both Alice and Carol to be invited.
        for (long end = System.currentTimeMillis() + 15000; invitations.size() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(2, invitations.size());
        // Both invitations name the same room JID, used below as the group's conversation id.
        assertEquals(invitations.get(0), invitations.get(1));

        // Carol joins: the room has the subject, and its history the first message.
        MultiUserChat room = new MultiUserChat(carol, invitations.get(0));
        room.join("5550001003@localhost"); // occupants go by their JIDs, as the app names them
        List<String> history = new ArrayList<>();
        // Reads room messages, waiting 10 s for the first and 5 s for each next, until the first
        // message is seen or none comes.
        for (Message said = room.nextMessage(10000); said != null && !history.contains("Lunch on Friday?"); said = room.nextMessage(5000)) {
            history.add(said.getBody());
        }
        assertTrue(history.toString(), history.contains("Lunch on Friday?"));
        // The subject may arrive after the history, so it is polled on its own for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; room.getSubject() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals("Friday lunch", room.getSubject());
        // Bob's chats list the group under its subject.
        assertTrue(chatsShow("Friday lunch"));
        // Bob's notice that he invited them is taken as a membership notice, not kept as a message.
        assertEquals(0, rowsOf(com.cysadex.im.IMProvider.IM_URI, "text LIKE ?", "%Action=%"));

        // Bob opens the group chat, renames it, removes Carol from its participants, and leaves it.
        List<String> events = new CopyOnWriteArrayList<>();
        // Alice joins too, so her listener sees Carol's ban and Bob's leaving.
        MultiUserChat alicesRoom = new MultiUserChat(alice, invitations.get(0));
        alicesRoom.join("5550001001@localhost");
        alicesRoom.addParticipantStatusListener(new DefaultParticipantStatusListener() {
            @Override
            public void banned(String participant, String actor, String reason) {
                // Keeps the part after the first slash, the occupant's nickname, which is a JID
                // here; Carol's ban is recorded as 5550001003@localhost banned.
                events.add(participant.substring(participant.indexOf('/') + 1) + " banned");
            }

            @Override
            public void left(String participant) {
                events.add(participant.substring(participant.indexOf('/') + 1) + " left");
            }
        });
        // The participants view URI with the room JID appended; waits until it has two rows, so
        // the app knows both members before the chat opens.
        android.net.Uri participants = android.net.Uri.withAppendedPath(com.cysadex.im.IMProvider.PARTICIPANTS_VIEW_URI, invitations.get(0));
        for (long end = System.currentTimeMillis() + 10000; rowsOf(participants, null) < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        Intent group = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.GROUP_CHAT)
                .putExtra("conversation id", invitations.get(0));
        // The controller is kept so the screen can be recreated later.
        org.robolectric.android.controller.ActivityController<IMActivity> chatScreen = Robolectric.buildActivity(IMActivity.class, group).setup();
        Activity chat = chatScreen.get();
        // dialogFromMenu repeats the menu click until a new dialog shows, here the subject prompt.
        subject = dialogFromMenu(chat, R.id.chat_change_subject);
        entryOf(subject.getWindow().getDecorView()).setText("Team lunch");
        subject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alice's room sees the new subject once the app has set it on the server.
        for (long end = System.currentTimeMillis() + 10000; !"Team lunch".equals(alicesRoom.getSubject()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(chat, 200);
        }
        assertEquals("Team lunch", alicesRoom.getSubject());
        // The open conversation's heading shows the new subject.
        android.widget.TextView heading = chat.findViewById(R.id.toolbar_chat_contact_name);
        // The open screen's heading must follow the subject change without being rebuilt.
        for (long end = System.currentTimeMillis() + 5000; !"Team lunch".contentEquals(heading.getText()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(chat, 200);
        }
        assertEquals("Team lunch", heading.getText().toString());
        Intent viewing = null;
        // The item may start nothing while the conversation is still loading, so it is clicked
        // each turn until an intent comes out.
        for (long end = System.currentTimeMillis() + 5000; viewing == null && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(chat).clickMenuItem(R.id.chat_view_participants);
            viewing = running.host.nextStarted(chat, 300);
        }
        // As on a phone, the screen's connection to the running service comes before its list loads.
        org.robolectric.android.controller.ActivityController<IMViewParticipantsActivity> opening =
                Robolectric.buildActivity(IMViewParticipantsActivity.class, viewing).create();
        // Idling between create and start lets posted work, such as the service connection, run
        // before the screen starts, as on a phone.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity people = opening.start().postCreate(null).resume().visible().get();
        ListView list = people.findViewById(android.R.id.list);
        for (long end = System.currentTimeMillis() + 10000; list.getCount() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(people, 200);
        }
        // Measured and laid out at 480 by 1600 so rows exist as children; getChildAt sees only
        // laid-out rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
                        // Carol's row is the one whose text1 shows her number; context menu item 0
                        // is chosen on it.
                        if ("5550001003".contentEquals(((android.widget.TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText())) {
                AppHost.chooseFromContextMenu(list.getChildAt(i), 0);
            }
        }
        running.host.nextStarted(people, 300);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 10000; !events.contains("Carol banned") && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(people, 200);
        }
        // Alice's listener has seen only one event: Carol's nickname followed by banned.
        assertEquals("[5550001003@localhost banned]", events.toString());
        // The open participants screen no longer lists her.
        for (long end = System.currentTimeMillis() + 10000; list.getCount() > 1 && System.currentTimeMillis() < end; ) {
            // Waits for the open participants list to drop to one row.
            running.host.nextStarted(people, 200);
        }
        assertEquals(1, list.getCount());

        // The phone is turned while the confirmation shows: the screen is built again without it,
        // and Bob asks again.
        dialogFromMenu(chat, R.id.chat_leave_conversation);
        // recreate destroys and rebuilds the screen as turning the phone does; the new instance is
        // used from here on, and the first dialog is not shown again.
        Activity turned = chatScreen.recreate().get();
        // Confirming the second prompt makes the app leave the room.
        dialogFromMenu(turned, R.id.chat_leave_conversation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 10000; events.size() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(turned, 200);
        }
        // Events are Carol's ban first, then Bob's leaving, whose nickname is his full JID
        // starting 5550001002@localhost/.
        assertTrue(events.toString(), events.size() == 2 && events.get(1).startsWith("5550001002@localhost/") && events.get(1).endsWith(" left"));
        assertTrue(turned.isFinishing());
    }

    @Test
    public void groupContactEditedToNoMembersIsSavedEmptyAndOpened() throws Exception {
        // Sets up the directory with Carol's joined contact and returns the contacts page used as
        // the starting screen.
        Activity main = directoryWithCarolsChatContact();
        // A group contact "Team" is made with Carol's chat address in it.
        new max.GroupContactActions(main).createGroupContact("Team",
                new ArrayList<>(List.of(max.ImRecipient.fromJid("Carol Test", "5550001003@localhost"))));
        // createGroupContact starts GroupContactEditActivity; built from that intent, its Done
        // saves the group with Carol in it.
        androidx.fragment.app.FragmentActivity creating = Robolectric.buildActivity(
                GroupContactEditActivity.class, running.host.nextStarted(main, 2000)).setup().get();
        ((max.ContactsFragment<?>) creating.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_group_contact_edit)).doneButton.performClick();
        // The next started intent carries the new group's id under GROUP_CONTACT_ID; 0 is only the
        // default when it is absent.
        long team = running.host.nextStarted(creating, 2000).getLongExtra("GROUP_CONTACT_ID", 0);
        assertEquals(1, max.GroupContactManager.getGroupContactMembers(main, team).size());
        // Edited, Carol is taken out and Done tapped: the group is saved with no members and opened.
        new max.GroupContactActions(main).editGroupContact(team, null);
        // editGroupContact with a null second argument opens the editor for the same group.
        androidx.fragment.app.FragmentActivity editing = Robolectric.buildActivity(
                GroupContactEditActivity.class, running.host.nextStarted(main, 2000)).setup().get();
        // Tapping Carol's row in the editor takes her out of the selection.
        tapCarolsDirectoryRow(editing, android.R.id.list);
        ((max.ContactsFragment<?>) editing.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_group_contact_edit)).doneButton.performClick();
        assertTrue(editing.isFinishing());
        // After saving, the editor opens the group's details screen with the same id.
        Intent opened = running.host.nextStarted(editing, 2000);
        assertEquals(GroupContactViewDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(team, opened.getLongExtra("GROUP_CONTACT_ID", 0));
        assertEquals(0, max.GroupContactManager.getGroupContactMembers(main, team).size());
    }

    @Test
    public void fileAliceSendsIsOfferedInBobsConversationAndDownloadedWhenTapped() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Bob's phone as Alice's client sees it online (read from the presence itself: Smack's
        // roster lookup races with its own updates).
        List<String> bobsPhone = new CopyOnWriteArrayList<>();
        alice.addPacketListener(packet -> {
            // Only available presences from a resource of Bob's address count; a full JID is
            // needed as the file transfer target.
            if (((Presence) packet).isAvailable() && packet.getFrom().startsWith("5550001002@localhost/")) {
                bobsPhone.add(packet.getFrom());
            }
        }, new PacketTypeFilter(Presence.class));
        becomesBobsChatContact(alice);
        // Settles without sleeping until Bob's full JID arrives or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; bobsPhone.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.settle();
        }
        String bob = bobsPhone.get(0);
        File sent = File.createTempFile("menu", ".txt");
        byte[] bytes = "Soup of the day".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(sent.toPath(), bytes);
        // Alice offers the file to Bob's full JID with the description menu.
        new FileTransferManager(alice).createOutgoingFileTransfer(bob).sendFile(sent, "menu");
        // Returns once the offer shows as row 0 of the conversation.
        Activity screen = conversationWithAliceShowingAnItem();
        ListView history = screen.findViewById(android.R.id.list);
        // The first tap downloads the offered file; once it is complete, a tap opens it in a viewer.
        Intent viewer = null;
        // Each turn taps the transfer view again: early taps start the download, and a tap after
        // it completes starts a viewer, which ends the loop; up to 30 s.
        for (long end = System.currentTimeMillis() + 30000; viewer == null && System.currentTimeMillis() < end; ) {
            history.getAdapter().getView(0, null, history).findViewById(R.id.file_transfer_container).performClick();
            running.host.settle();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // Read straight from the shadow after the looper idles 200 ms of its clock, since no
            // nextStarted call is made here.
            viewer = Shadows.shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer's data URI must yield exactly the bytes Alice sent.
        try (java.io.InputStream in = screen.getContentResolver().openInputStream(viewer.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void chatContactsStatusIsShownInTheirConversationAndFollowsItsChanges() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        becomesBobsChatContact(alice);
        // Available with mode away and status text At lunch, priority 0.
        alice.sendPacket(new Presence(Presence.Type.available, "At lunch", 0, Presence.Mode.away));
        Activity main = contactsPage();
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_integrated_chat);
        Activity screen = Robolectric.buildActivity(IMActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        // The toolbar line that shows the contact's status text.
        android.widget.TextView status = screen.findViewById(R.id.toolbar_chat_presence_status);
        for (long end = System.currentTimeMillis() + 10000; !"At lunch".contentEquals(status.getText()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals("At lunch", status.getText().toString());
        // A new presence with another text must replace it on the open screen.
        alice.sendPacket(new Presence(Presence.Type.available, "Back at my desk", 0, Presence.Mode.available));
        for (long end = System.currentTimeMillis() + 10000; !"Back at my desk".contentEquals(status.getText()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals("Back at my desk", status.getText().toString());
    }

    @Test
    public void chatContactDeletedFromBobsContactsIsRemovedFromHisChatContacts() throws Exception {
        // Bob's class of service is set before he logs in, as mayUse requires.
        mayUse("Accession Mobile [Vid + CJ + CI + CTD + IM + VVM + CH + CT + TWC]");
        running.host.logInAndRegister("5550001002", "Bob2pass");
        List<String> toAlice = new CopyOnWriteArrayList<>();
        // Each presence Alice gets is recorded as type, space, sender.
        alice.addPacketListener(packet -> toAlice.add(((Presence) packet).getType() + " " + packet.getFrom()),
                new PacketTypeFilter(Presence.class));
        becomesBobsChatContact(alice);
        Activity main = contactsPage();
        // The delete item opens a confirmation; its positive button deletes the contact.
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_delete_contact);
        running.host.nextStarted(main, 300);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Bob's account stops seeing her presence and lets her stop seeing his.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !toAlice.containsAll(List.of("unsubscribed 5550001002@localhost", "unsubscribe 5550001002@localhost")); ) {
            running.host.nextStarted(main, 200);
        }
        // Order is not checked; both types must come from Bob's bare JID.
        assertTrue(toAlice.toString(), toAlice.containsAll(List.of("unsubscribed 5550001002@localhost", "unsubscribe 5550001002@localhost")));
    }

    @Test
    public void chatContactsAddressIsLinkedToANewContactAndAnAddressThatIsNoneIsRefused() throws Exception {
        Activity main = directoryWithCarolsChatContact();
        // The new contact item starts ContactEditActivity.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.contact_list_new_contact));
        com.cysadex.contacts.frontend.ContactEditActivity edit = Robolectric.buildActivity(
                com.cysadex.contacts.frontend.ContactEditActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        ((EditText) edit.findViewById(R.id.contactGivenName)).setText("Carol");
        // Options after the contact's addresses (none yet): none, add, link, cancel.
        edit.findViewById(R.id.chatAddress).performClick();
        running.host.nextStarted(edit, 300);
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1, add, opens a dialog to type an address.
        Shadows.shadowOf(options).performItemClick(1);
        running.host.nextStarted(edit, 300);
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.contact_add_chat_address_text)).setText("carol");
        // carol has no domain; confirming it must show the invalid address message and leave the
        // field empty.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        running.host.nextStarted(edit, 300);
        assertEquals(edit.getString(R.string.invalid_im_address_message),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", ((EditText) edit.findViewById(R.id.chatAddress)).getText().toString());

        edit.findViewById(R.id.chatAddress).performClick();
        running.host.nextStarted(edit, 300);
        options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2, link, starts the chat address picker.
        Shadows.shadowOf(options).performItemClick(2);
        Intent choosing = running.host.nextStarted(edit, 2000);
        // Android ends the app while the picker is in the background; back on it, the screen is restored
        // from its saved state, and the picker keeps working.
        android.os.Bundle saved = new android.os.Bundle();
        // Runs one picker through its whole life to destroy, saving its state into saved; a second
        // picker is then built from the same intent and that bundle.
        Robolectric.buildActivity(com.cysadex.contacts.frontend.ChooseChatAddressActivity.class, choosing)
                .setup().pause().stop().saveInstanceState(saved).destroy();
        Activity picker = Robolectric.buildActivity(com.cysadex.contacts.frontend.ChooseChatAddressActivity.class, choosing).setup(saved).get();
        // The business group's directory is listed; Carol's entry, one contact with her chat contact, offers her chat address.
        tapCarolsDirectoryRow(picker, R.id.contactList);
        running.host.nextStarted(picker, 300);
        ListView addresses = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's first item is the chat address string itself.
        assertEquals("5550001003@localhost", addresses.getItemAtPosition(0));
        Shadows.shadowOf(addresses).performItemClick(0);
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the editor for the request it was started with.
        Shadows.shadowOf(edit).receiveResult(choosing, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals("5550001003@localhost", ((EditText) edit.findViewById(R.id.chatAddress)).getText().toString());
        // Performs the toolbar menu item with id Menu.FIRST; true means the menu handled it.
        assertTrue(((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(android.view.Menu.FIRST, 0));
        // The new contact holds her chat address, as her chat contact does.
        assertEquals(2, rowsOf(android.provider.ContactsContract.Data.CONTENT_URI, "mimetype=? AND data1=?",
                max.ContactRepository.IM_MIME_TYPE, "5550001003@localhost"));
    }

    @Test
    public void photoSentToAChatContactReachesHerOnceSheIsSeenOnline() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Alice's client takes the photo it is offered.
        File received = File.createTempFile("received", ".png");
        List<String> done = new CopyOnWriteArrayList<>();
        // Each offer is taken on a new thread so Smack's listener thread isn't held; it waits for
        // the transfer to finish, then records name and status, or the exception.
        new FileTransferManager(alice).addFileTransferListener(request -> new Thread(() -> {
            try {
                IncomingFileTransfer transfer = request.accept();
                transfer.recieveFile(received);
                // Polls every 50 ms until the transfer reports done, whatever its final status.
                while (!transfer.isDone()) {
                    Thread.sleep(50);
                }
                done.add(request.getFileName() + " " + transfer.getStatus());
            } catch (Exception e) {
                done.add(e.toString());
            }
        }).start());
        becomesBobsChatContact(alice);
        Activity main = contactsPage();
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_integrated_chat);
        Activity screen = Robolectric.buildActivity(IMActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        running.host.nextStarted(screen, 1000);
        // Until Bob sees her online the button only says files can't go to an offline contact.
        android.app.Dialog share = null;
        // Clicks the attachment button each turn; the loop ends once the latest dialog is an
        // AlertDialog, the share prompt.
        for (long end = System.currentTimeMillis() + 10000; !(share instanceof androidx.appcompat.app.AlertDialog)
                && System.currentTimeMillis() < end; ) {
            screen.findViewById(R.id.integrated_attachment_picker).performClick();
            running.host.nextStarted(screen, 300);
            share = ShadowDialog.getLatestDialog();
        }
        assertTrue("Alice is not seen online", share instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) share).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the positive button's action starts the picker.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivity();
        // GET_CONTENT shows the app asks the phone's picker for the file.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The phone's file picker answers with a photo.
        File photo = new File(screen.getCacheDir(), "photo.png");
        // 5000 bytes from a fixed seed; they only have to match after the transfer.
        byte[] bytes = new byte[5000];
        new java.util.Random(7).nextBytes(bytes);
        java.nio.file.Files.write(photo.toPath(), bytes);
        // The picker answers with a file URI to photo.png in the cache dir, the name Alice's
        // client should record.
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        for (long end = System.currentTimeMillis() + 15000; done.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        // The offer named photo.png finished with status Complete.
        assertEquals("[photo.png Complete]", done.toString());
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(received.toPath()));
    }

    /**
     * Picks the item from the screen's options menu until the dialog it opens shows (the menu
     * answers once the screen's conversation is set up), and returns that dialog.
     */
    private androidx.appcompat.app.AlertDialog dialogFromMenu(Activity screen, int itemId) throws Exception {
        // The latest dialog before clicking; a different object afterwards means the item opened a
        // new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(screen).clickMenuItem(itemId);
            running.host.nextStarted(screen, 300);
        }
        // After 5 s with no new dialog, this returns the earlier one, or null if there was none.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void meetingInvitationRingsAndJoinsTheMeetingWhenAcceptedAndAnotherClosesWhenRejected() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Accepts terms through the host before any meeting is joined.
        running.host.acceptTerms();
        Activity main = contactsPage();
        // Read for the meeting status and current meeting number.
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        List<String> received = new CopyOnWriteArrayList<>();
        // Every message body Alice gets, including the app's answers to invitations.
        alice.addPacketListener(packet -> received.add(((Message) packet).getBody()), new PacketTypeFilter(Message.class));
        // Invitation 246813579 must start MeetingInvitationActivity; the returned screen rings.
        Activity ringer = invitedToMeeting(main, "246813579");
        ringer.findViewById(R.id.joinMeetingButtonContainer).performClick();
        // Join makes the SDK enter the meeting; waits up to 10 s for MEETING_STATUS_INMEETING.
        for (long end = System.currentTimeMillis() + 10000;
                sdk.getMeetingStatus() != MeetingStatus.MEETING_STATUS_INMEETING && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertTrue(ringer.isFinishing());
        assertEquals("246813579", sdk.getCurrentRtcMeetingNumber());
        // Alice hears that Bob took her invitation.
        for (long end = System.currentTimeMillis() + 5000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        // The answer repeats the tag with Action=Accept and Bob's JID encoded, %40 for the at
        // sign.
        assertEquals(List.of("zoom.tags.vendor.example:MeetingID=246813579&Action=Accept&User=5550001002%40localhost"), received);
        // The display name the app gave the meeting.
        assertEquals("Bob Test", sdk.getMyDisplayName());
        // Leaves so the next invitation starts from idle.
        sdk.leaveCurrentMeeting(false);

        ringer = invitedToMeeting(main, "135792468");
        // Rejecting closes the ringer and leaves the SDK idle.
        ringer.findViewById(R.id.cancelMeetingButtonContainer).performClick();
        running.host.nextStarted(main, 1000);
        assertTrue(ringer.isFinishing());
        assertEquals(MeetingStatus.MEETING_STATUS_IDLE, sdk.getMeetingStatus());

        // A call Alice moves to a meeting: Bob joins at once, without ringing, and answers.
        Message uplift = new Message("5550001002@localhost", Message.Type.chat);
        // AutoAccept and CallUplift flags ask the app to join at once, with no ringing screen.
        uplift.setBody("zoom.tags.vendor.example:MeetingID=864213579&Action=Invite&User=5550001002%40localhost&AutoAccept=true&CallUplift=true");
        alice.sendPacket(uplift);
        for (long end = System.currentTimeMillis() + 10000; received.size() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        // The newest body must be the accept for the moved call's meeting; received also holds the
        // earlier accept.
        assertEquals("zoom.tags.vendor.example:MeetingID=864213579&Action=Accept&User=5550001002%40localhost", received.get(received.size() - 1));
        assertEquals("864213579", sdk.getCurrentRtcMeetingNumber());
    }

    @Test
    public void contactInvitedToAMeetingIsWaitedForAndTheMeetingStartsWhenSheAccepts() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        running.host.acceptTerms();
        becomesBobsChatContact(alice);
        List<String> received = new CopyOnWriteArrayList<>();
        alice.addPacketListener(packet -> received.add(((Message) packet).getBody()), new PacketTypeFilter(Message.class));
        Activity main = contactsPage();
        // The meeting item on Alice's row starts InviteMeetingParticipantsActivity.
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_meeting);
        Intent create = running.host.nextStarted(main, 5000);
        InviteMeetingParticipantsActivity invite = Robolectric.buildActivity(InviteMeetingParticipantsActivity.class, create).setup().get();
        View inviteButton = invite.findViewById(R.id.inviteButton);
        // Waits for the invite button to be enabled, then reads the screen's meetingId field.
        for (long end = System.currentTimeMillis() + 10000; !inviteButton.isEnabled() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(invite, 200);
        }
        String meetingId = invite.meetingId;
        inviteButton.performClick();
        Intent waiting = running.host.nextStarted(invite, 5000);
        assertEquals(WaitingForParticipantsActivity.class.getName(), waiting.getComponent().getClassName());
        Activity waitingScreen = Robolectric.buildActivity(WaitingForParticipantsActivity.class, waiting).setup().get();
        // The invitation Alice should get: the meeting id, Action=Invite and her encoded JID.
        String invitation = "zoom.tags.vendor.example:MeetingID=" + meetingId + "&Action=Invite&User=5550001001%40localhost";
        for (long end = System.currentTimeMillis() + 10000; !received.contains(invitation) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(waitingScreen, 200);
        }
        assertTrue(received.toString(), received.contains(invitation));

        Message accept = new Message("5550001002@localhost", Message.Type.chat);
        // Alice answers with the same body, Invite replaced by Accept.
        accept.setBody(invitation.replace("Action=Invite", "Action=Accept"));
        alice.sendPacket(accept);
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        for (long end = System.currentTimeMillis() + 10000;
                sdk.getMeetingStatus() != MeetingStatus.MEETING_STATUS_INMEETING && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(waitingScreen, 200);
        }
        // Once she accepts, the waiting screen closes and Bob's SDK is in that meeting.
        assertTrue(waitingScreen.isFinishing());
        assertEquals(meetingId, sdk.getCurrentRtcMeetingNumber());
    }

    @Test
    public void callWithAChatContactIsMovedToAMeetingSheJoins() throws Exception {
        // Sets up the directory and Carol's joined contact, then lets MainActivity run for 500 ms.
        running.host.nextStarted(directoryWithCarolsChatContact(), 500);
        running.host.acceptTerms();
        List<String> received = new CopyOnWriteArrayList<>();
        carol.addPacketListener(packet -> received.add(((Message) packet).getBody()), new PacketTypeFilter(Message.class));
        Intent call = new Intent(RuntimeEnvironment.getApplication(), com.cysadex.call.frontend.MakeCallActivity.class)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550001003");
        // MakeCallActivity is given Carol's number; the screen it starts is the in-call screen.
        Intent next = running.host.nextStarted(Robolectric.buildActivity(com.cysadex.call.frontend.MakeCallActivity.class, call).setup().get(), 5000);
        Activity screen = Robolectric.buildActivity(com.cysadex.call.frontend.InAudioCallActivity.class, next).setup().get();
        running.host.nextStarted(screen, 1000);
        // The meeting button invites Carol's chat address, found from the number called.
        screen.findViewById(R.id.meetingButton).performClick();
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        // The invitation carries some digits as the meeting id, Carol's encoded JID, and both the
        // auto-accept and call uplift flags.
        assertTrue(received.toString(), received.get(0).matches(
                "zoom.tags.vendor.example:MeetingID=(\\d+)&Action=Invite&User=5550001003%40localhost&AutoAccept=true&CallUplift=true"));
        // Keeps only the digits captured after MeetingID=, such as 864213579 from a body holding
        // MeetingID=864213579&.
        String meetingId = received.get(0).replaceAll(".*MeetingID=(\\d+)&.*", "$1");

        // Carol's client joins and answers; Bob's call becomes the meeting.
        Message accept = new Message("5550001002@localhost", Message.Type.chat);
        accept.setBody("zoom.tags.vendor.example:MeetingID=" + meetingId + "&Action=Accept&User=5550001003%40localhost");
        carol.sendPacket(accept);
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        // Waits until the SDK is in the meeting and the call shadow lists no calls, so the audio
        // call has ended.
        for (long end = System.currentTimeMillis() + 10000; !(sdk.getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING
                && stubs.engine.ShadowPJSUA.current().calls().isEmpty()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(meetingId, sdk.getCurrentRtcMeetingNumber());
        assertTrue(stubs.engine.ShadowPJSUA.current().calls().isEmpty());
        // The ended call leaves Carol in the meeting: she gets no Cancel.
        running.host.nextStarted(screen, 1000);
        // No Cancel reaches Carol after the call ends.
        assertFalse(received.toString(), received.toString().contains("Action=Cancel"));
    }

    /** Alice's client invites Bob to a meeting as the app does; returns the invitation screen that rings. */
    private Activity invitedToMeeting(Activity main, String meetingId) throws Exception {
        Message invite = new Message("5550001002@localhost", Message.Type.chat);
        invite.setBody("zoom.tags.vendor.example:MeetingID=" + meetingId + "&Action=Invite&User=5550001002%40localhost");
        alice.sendPacket(invite);
        // Up to 10 s for the app to start the ringing screen.
        Intent ringing = running.host.nextStarted(main, 10000);
        assertEquals(MeetingInvitationActivity.class.getName(), ringing.getComponent().getClassName());
        return Robolectric.buildActivity(MeetingInvitationActivity.class, ringing).setup().get();
    }

    /** Bob opens the contacts page of the main screen. */
    private static Activity contactsPage() {
        // TabId selects the contacts tab; each call builds a new MainActivity.
        return Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                        .putExtra("TabId", max.Tab.CONTACTS)).setup().get();
    }

    /**
     * Bob, whose class of service has the business group's directory and group chat, logs in;
     * Alice and Carol become his chat contacts, and his contacts page brings in the directory. As a
     * phone's contacts aggregator does, Carol's chat contact and her directory entry are made one
     * contact. Returns the page.
     */
    private Activity directoryWithCarolsChatContact() throws Exception {
        mayUse("Accession Mobile [Vid + CJ + CI + CTD + IM + GroupIM + VVM + CH + CT + TWC]");
        aliceAndCarolBecomeBobsChatContacts();
        Activity main = contactsPage();
        // Waits for two IM data rows, the chat contacts, and two raw contacts whose sync1 is
        // BGLine, the directory entries.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && (rowsOf(android.provider.ContactsContract.Data.CONTENT_URI, "mimetype=?", max.ContactRepository.IM_MIME_TYPE) < 2
                || rowsOf(android.provider.ContactsContract.RawContacts.CONTENT_URI, "sync1=?", "BGLine") < 2); ) {
            running.host.settle();
            Thread.sleep(100);
        }
        // A TYPE_KEEP_TOGETHER aggregation exception joins Carol's IMContact raw contact with her
        // BGLine raw contact, each found by rawContactOf.
        android.content.ContentValues join = new android.content.ContentValues();
        join.put(android.provider.ContactsContract.AggregationExceptions.TYPE, android.provider.ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        join.put(android.provider.ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactOf("IMContact", "5550001003@localhost"));
        join.put(android.provider.ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactOf("BGLine", "5550001003"));
        RuntimeEnvironment.getApplication().getContentResolver().update(android.provider.ContactsContract.AggregationExceptions.CONTENT_URI, join, null, null);
        return main;
    }

    /** Bob logs in; Alice and Carol become his chat contacts, on the phone too. */
    private void aliceAndCarolBecomeBobsChatContacts() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Carol connects at the chat domain, with the same password her phone account uses.
        carol = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        carol.connect();
        carol.login("5550001003", "Carol3pass", "test");
        becomesBobsChatContact(alice);
        becomesBobsChatContact(carol);
        // Done when the phone's contacts hold two IM data rows, one per chat contact, or 15 s
        // pass.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && rowsOf(android.provider.ContactsContract.Data.CONTENT_URI, "mimetype=?", max.ContactRepository.IM_MIME_TYPE) < 2; ) {
            running.host.settle();
            Thread.sleep(100);
        }
    }

    /** Once the screen's contact list (listId) shows the row with Carol's chat address, taps it. */
    private void tapCarolsDirectoryRow(Activity screen, int listId) throws Exception {
        int carolsRow = -1;
        for (long end = System.currentTimeMillis() + 15000; carolsRow < 0 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
            // Looked up each turn, since the list may not exist yet; a null list is skipped.
            ListView directory = screen.findViewById(listId);
            for (int i = 0; directory != null && i < directory.getCount(); i++) {
                // Each row's ContactsListData jid is compared; when several match, the last one
                // wins.
                carolsRow = "5550001003@localhost".equals(((max.ContactsListData) directory.getItemAtPosition(i)).jid) ? i : carolsRow;
            }
        }
        ListView directory = screen.findViewById(listId);
        // The row position doubles as its id.
        directory.performItemClick(directory.getAdapter().getView(carolsRow, null, directory), carolsRow, carolsRow);
    }

    /** Bob opens his conversation with Alice, and it shows an item. */
    private Activity conversationWithAliceShowingAnItem() throws Exception {
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ONE_TO_ONE_NO_CONTACT)
                .putExtra("conversation id", "5550001001@localhost");
        Activity screen = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
        ListView history = screen.findViewById(android.R.id.list);
        // Returns after the first row or 10 s, without asserting; callers check what they need.
        for (long end = System.currentTimeMillis() + 10000; history.getCount() < 1 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        return screen;
    }

    /**
     * The client asks to be Bob's chat contact, which his chat domain accepts at once, and accepts
     * his request to see its presence.
     */
    private static void becomesBobsChatContact(XMPPConnection client) {
        // Answers every subscribe with subscribed to its sender, so Bob's request to see the
        // client's presence is granted.
        client.addPacketListener(packet -> {
            if (((Presence) packet).getType() == Presence.Type.subscribe) {
                Presence subscribed = new Presence(Presence.Type.subscribed);
                subscribed.setTo(packet.getFrom());
                client.sendPacket(subscribed);
            }
        }, new PacketTypeFilter(Presence.class));
        // Then the client asks to see Bob's presence.
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("5550001002@localhost");
        client.sendPacket(subscribe);
    }

    /** Once the contacts list shows the contact, long-presses its row and picks the item from its context menu. */
    private void chooseFromContactMenu(Activity main, ListView contacts, String name, int itemId) throws Exception {
        // Up to 30 s; each turn the list is measured and laid out at 480 by 1600 so its child rows
        // match the adapter.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 500);
            contacts.measure(0, 0);
            contacts.layout(0, 0, 480, 1600);
            for (int i = 0; i < contacts.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                contacts.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    // The first laid-out row showing the name anywhere in its text gets the
                    // context menu item, and the search ends.
                    AppHost.chooseFromContextMenu(contacts.getChildAt(i), itemId);
                    return;
                }
            }
        }
        // Reached only when no row showed the name in time.
        throw new AssertionError("No contact " + name);
    }

    /**
     * Bob, whose class of service lets him send SMS, logs in; the messages that reach Carol's phone
     * number at the SMS gateway (sender and text) are collected.
     */
    private List<String> bobMaySendSmsAndCarolsPhoneReceives() throws Exception {
        mayUse("Accession Mobile [Vid + CJ + CTD + IM + SMS + VVM + CH + CT + TWC]");
        carolsPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "sms.localhost"));
        carolsPhone.connect();
        carolsPhone.login("5550001003", "Carol3pass", "phone");
        List<String> received = new CopyOnWriteArrayList<>();
        // Only messages with a text are SMS; chat states and receipts carry none.
        carolsPhone.addPacketListener(packet -> {
            if (((Message) packet).getBody() != null) {
                received.add(packet.getFrom() + " " + ((Message) packet).getBody());
            }
        }, new PacketTypeFilter(Message.class));
        // Bob logs in last, after his class of service is set and Carol's phone is listening.
        running.host.logInAndRegister("5550001002", "Bob2pass");
        return received;
    }

    /**
     * Carol's phone, at the SMS gateway's domain (outside Bob's chat domain), asks Bob to be his chat
     * contact; returns the presences her phone gets ("type from").
     */
    private List<String> carolsPhoneAsksBob() throws Exception {
        // A new phone connection each call, kept in carolsPhone so tearDown disconnects it.
        carolsPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "sms.localhost"));
        carolsPhone.connect();
        carolsPhone.login("5550001003", "Carol3pass", "phone");
        return asksBob(carolsPhone);
    }

    /** The client asks Bob to be his chat contact; returns the presences it gets ("type from"). */
    private static List<String> asksBob(XMPPConnection client) {
        List<String> answers = new CopyOnWriteArrayList<>();
        // The listener is added before the subscribe goes out, so an immediate answer is not
        // missed.
        client.addPacketListener(packet -> answers.add(((Presence) packet).getType() + " " + packet.getFrom()),
                new PacketTypeFilter(Presence.class));
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("5550001002@localhost");
        client.sendPacket(subscribe);
        return answers;
    }

    /** Bob's class of service, before he logs in, is the one named. */
    private void mayUse(String classOfService) {
        ((List<Object>) ((java.util.Map<String, Object>) running.server.store()
                .serviceData.get("5550001002").get("ClassOfService")).get("SubscribedMashups")).set(0, classOfService);
    }

    /** The dialog's text entry. */
    private static EditText entryOf(View view) {
        // Depth first: children are searched in order and the first EditText found is returned.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText entry = entryOf(((android.view.ViewGroup) view).getChildAt(i));
                if (entry != null) {
                    return entry;
                }
            }
        }
        // A view with no EditText below it returns itself when it is one, else null.
        return view instanceof EditText ? (EditText) view : null;
    }
}
