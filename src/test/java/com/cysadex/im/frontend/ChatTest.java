package com.cysadex.im.frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import max.ConversationType;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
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
import start.RunningApp;

/** One-to-one chat after login, over the real chat server, with Alice on a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final RunningApp running = new RunningApp();
    private AutoCloseable chatServer;
    private XMPPConnection alice;
    private XMPPConnection carolsPhone;

    /** Each test has a fresh chat server: stanzas a test left unacknowledged don't reach the next. */
    @Before
    public void setUp() throws Exception {
        chatServer = AppHost.startChatServer();
        alice = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
        alice.connect();
        alice.login("5550001001", "Alice1pass", "test");
    }

    @After
    public void tearDown() throws Exception {
        alice.disconnect();
        if (carolsPhone != null) {
            carolsPhone.disconnect();
        }
        chatServer.close();
    }

    @Test
    public void messageTypedInConversationReachesContactAndReplyIsShown() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        List<String> received = new CopyOnWriteArrayList<>();
        alice.addPacketListener(packet -> {
            String body = ((Message) packet).getBody();
            if (body != null) {
                received.add(body);
            }
        }, new PacketTypeFilter(Message.class));
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ONE_TO_ONE_NO_CONTACT)
                .putExtra("conversation id", "5550001001@localhost");
        Activity screen = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
        running.host.nextStarted(screen, 500);
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("Hello Alice");
        screen.findViewById(R.id.chat_send).performClick();
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals("[Hello Alice]", received.toString());

        Message reply = new Message("5550001002@localhost", Message.Type.chat);
        reply.setBody("Hi Bob");
        alice.sendPacket(reply);
        ListView history = screen.findViewById(android.R.id.list);
        for (long end = System.currentTimeMillis() + 10000; history.getCount() < 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(2, history.getCount());
        ArrayList<View> shown = new ArrayList<>();
        history.getAdapter().getView(1, null, history).findViewsWithText(shown, "Hi Bob", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void exportedHistoryIsHandedToTheMailAppWithTheConversationsMessages() throws Exception {
        // The phone has one mail app.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")), mail);
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Message hello = new Message("5550001002@localhost", Message.Type.chat);
        hello.setBody("Meeting at noon");
        alice.sendPacket(hello);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ONE_TO_ONE_NO_CONTACT)
                .putExtra("conversation id", "5550001001@localhost");
        Activity screen = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
        ListView history = screen.findViewById(android.R.id.list);
        for (long end = System.currentTimeMillis() + 10000; history.getCount() < 1 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.chat_export_history));
        Intent sent = running.host.nextStarted(screen, 5000);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        android.net.Uri file = sent.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        try (java.io.InputStream in = screen.getContentResolver().openInputStream(file)) {
            String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Meeting at noon"));
        }
    }

    @Test
    public void smsToANumberGoesToItsAddressAtTheSmsGateway() throws Exception {
        List<String> received = bobMaySendSmsAndCarolsPhoneReceives();
        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:5550001003"))
                .setClass(RuntimeEnvironment.getApplication(), IMNewActivity.class);
        Activity screen = Robolectric.buildActivity(IMNewActivity.class, sms).setup().get();
        running.host.nextStarted(screen, 2000);
        ((EditText) screen.findViewById(R.id.chat_entry)).setText("Hello by SMS");
        screen.findViewById(R.id.chat_send).performClick();
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("5550001002@localhost/"));
        assertTrue(received.get(0), received.get(0).endsWith(" Hello by SMS"));
    }

    @Test
    public void quickReplyToACallIsSentByTheGatewayToTheCaller() throws Exception {
        List<String> received = bobMaySendSmsAndCarolsPhoneReceives();
        // The phone's dialer hands the reply to a call it declined to the app.
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent("android.intent.action.RESPOND_VIA_MESSAGE", android.net.Uri.parse("smsto:5550001003"))
                .setClass(app, com.cysadex.engine.AppService.class).putExtra(Intent.EXTRA_TEXT, "Can't talk now"));
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith(" Can't talk now"));
    }

    @Test
    public void contactRequestsAreAcceptedAtOnceFromTheChatDomainAndFromElsewhereOnceBobAccepts() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        List<String> alicesAnswers = new CopyOnWriteArrayList<>();
        alice.addPacketListener(packet -> alicesAnswers.add(((Presence) packet).getType() + " " + packet.getFrom()),
                new PacketTypeFilter(Presence.class));
        Presence fromAlice = new Presence(Presence.Type.subscribe);
        fromAlice.setTo("5550001002@localhost");
        alice.sendPacket(fromAlice);
        for (long end = System.currentTimeMillis() + 10000;
                !alicesAnswers.contains("subscribed 5550001002@localhost") && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertTrue(alicesAnswers.toString(), alicesAnswers.contains("subscribed 5550001002@localhost"));

        carolsPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "sms.localhost"));
        carolsPhone.connect();
        carolsPhone.login("5550001003", "Carol3pass", "phone");
        List<String> answers = new CopyOnWriteArrayList<>();
        carolsPhone.addPacketListener(packet -> answers.add(((Presence) packet).getType() + " " + packet.getFrom()),
                new PacketTypeFilter(Presence.class));
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("5550001002@localhost");
        carolsPhone.sendPacket(subscribe);

        // Outside Bob's chat domain, the request is not accepted on its own: it waits in his chats.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class)
                .putExtra("conversation_summary_type", ConversationType.ROSTER_REQUEST)
                .putExtra("conversation id", "5550001003@sms.localhost");
        Activity screen = Robolectric.buildActivity(IMActivity.class, request).setup().get();
        ListView history = screen.findViewById(android.R.id.list);
        View accept = null;
        for (long end = System.currentTimeMillis() + 10000; accept == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
            for (int i = 0; i < history.getCount() && accept == null; i++) {
                accept = history.getAdapter().getView(i, null, history).findViewById(R.id.contactRequestAccept);
            }
        }
        assertFalse(answers.toString(), answers.contains("subscribed 5550001002@localhost"));
        accept.performClick();
        for (long end = System.currentTimeMillis() + 10000;
                !answers.contains("subscribed 5550001002@localhost") && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertTrue(answers.toString(), answers.contains("subscribed 5550001002@localhost"));
    }

    @Test
    public void photoSentToAChatContactReachesHerOnceSheIsSeenOnline() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Alice's client takes the photo it is offered.
        File received = File.createTempFile("received", ".png");
        List<String> done = new CopyOnWriteArrayList<>();
        new FileTransferManager(alice).addFileTransferListener(request -> new Thread(() -> {
            try {
                IncomingFileTransfer transfer = request.accept();
                transfer.recieveFile(received);
                while (!transfer.isDone()) {
                    Thread.sleep(50);
                }
                done.add(request.getFileName() + " " + transfer.getStatus());
            } catch (Exception e) {
                done.add(e.toString());
            }
        }).start());
        // Alice asks to be Bob's chat contact, which his chat domain accepts at once, and accepts
        // his request to see her presence.
        alice.addPacketListener(packet -> {
            if (((Presence) packet).getType() == Presence.Type.subscribe) {
                Presence subscribed = new Presence(Presence.Type.subscribed);
                subscribed.setTo(packet.getFrom());
                alice.sendPacket(subscribed);
            }
        }, new PacketTypeFilter(Presence.class));
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo("5550001002@localhost");
        alice.sendPacket(subscribe);
        Activity main = Robolectric.buildActivity(com.cysadex.main.frontend.MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysadex.main.frontend.MainActivity.class)
                        .putExtra("TabId", max.Tab.CONTACTS)).setup().get();
        chooseFromContactMenu(main, main.findViewById(R.id.contactList), "5550001001", R.id.contacts_context_menu_integrated_chat);
        Activity screen = Robolectric.buildActivity(IMActivity.class, running.host.nextStarted(main, 3000)).setup().get();
        running.host.nextStarted(screen, 1000);
        // Until Bob sees her online the button only says files can't go to an offline contact.
        android.app.Dialog share = null;
        for (long end = System.currentTimeMillis() + 10000; !(share instanceof androidx.appcompat.app.AlertDialog)
                && System.currentTimeMillis() < end; ) {
            screen.findViewById(R.id.integrated_attachment_picker).performClick();
            running.host.nextStarted(screen, 300);
            share = ShadowDialog.getLatestDialog();
        }
        assertTrue("Alice is not seen online", share instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) share).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The phone's file picker answers with a photo.
        File photo = new File(screen.getCacheDir(), "photo.png");
        byte[] bytes = new byte[5000];
        new java.util.Random(7).nextBytes(bytes);
        java.nio.file.Files.write(photo.toPath(), bytes);
        Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        for (long end = System.currentTimeMillis() + 15000; done.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen, 200);
        }
        assertEquals("[photo.png Complete]", done.toString());
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(received.toPath()));
    }

    /** Once the contacts list shows the contact, long-presses its row and picks the item from its context menu. */
    private void chooseFromContactMenu(Activity main, ListView contacts, String name, int itemId) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 500);
            contacts.measure(0, 0);
            contacts.layout(0, 0, 480, 1600);
            for (int i = 0; i < contacts.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                contacts.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    AppHost.chooseFromContextMenu(contacts.getChildAt(i), itemId);
                    return;
                }
            }
        }
        throw new AssertionError("No contact " + name);
    }

    /**
     * Bob, whose class of service lets him send SMS, logs in; the messages that reach Carol's phone
     * number at the SMS gateway (sender and text) are collected.
     */
    private List<String> bobMaySendSmsAndCarolsPhoneReceives() throws Exception {
        List<Object> mashups = (List<Object>) ((java.util.Map<String, Object>) running.server.store()
                .serviceData.get("5550001002").get("ClassOfService")).get("SubscribedMashups");
        mashups.set(0, "Accession Mobile [Vid + CJ + CTD + IM + SMS + VVM + CH + CT + TWC]");
        carolsPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "sms.localhost"));
        carolsPhone.connect();
        carolsPhone.login("5550001003", "Carol3pass", "phone");
        List<String> received = new CopyOnWriteArrayList<>();
        carolsPhone.addPacketListener(packet -> received.add(packet.getFrom() + " " + ((Message) packet).getBody()),
                new PacketTypeFilter(Message.class));
        running.host.logInAndRegister("5550001002", "Bob2pass");
        return received;
    }
}
