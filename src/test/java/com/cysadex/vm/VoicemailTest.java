/*
 * Robolectric tests of the message screens after login: the inbox list, its per-message menus,
 * playback, forwarding, deletion, faxes and notifications, each checked against the test
 * provider's stored messages or against what the app starts. Most tests log in one fixture
 * account, build MainActivity on a tab with mainScreenOn, and find the inbox as the list whose
 * rows hold a play button. Actions are taken by clicking views or by calling popup-menu listeners
 * directly. Results are awaited in deadline loops that pace the app through running.host and
 * re-read the server's maps, which the app changes remotely. Shared helpers open the first
 * message's menus, forward it, wait for an intent by action, and search nested fragments for a
 * message list by kind.
 */
package com.cysadex.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.vm.frontend.DeliveryReportActivity;
import com.cysadex.vm.frontend.DeletedItemsListActivity;
import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;
import com.cysadex.vm.frontend.VideoViewerActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import max.MessageListFragment;
import max.Tab;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import start.AppHost;
import start.RunningApp;

/** The voicemail inbox after login: the provider's messages are listed, and one is played. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {
    /**
     * running.server.store() holds the provider's messages per number, uploads and service data;
     * tests seed it before login and read it afterwards to confirm what the app sent.
     */
    @Rule
    public final RunningApp running = new RunningApp();



    @Test
    public void inboxListsServerVoicemailAndPlayingItDownloadsItAndMarksItHeard() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Activity main = mainScreenOn(Tab.PHONE);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        assertNotNull(inbox);
        // The row is built fresh from the adapter instead of being read off the screen, so its
        // text reflects the adapter's data.
        View row = inbox.getAdapter().getView(0, null, inbox);
        assertEquals("5550001001", ((TextView) row.findViewById(R.id.name_label)).getText().toString());

        File audio = playFirstMessage(main);
        // Playing must reach the provider, whose first stored message for 5550001002 becomes
        // Read=true, and must leave a file longer than 44 bytes.
        assertEquals(Boolean.TRUE, running.server.store().messages.get("5550001002").get(0).get("Read"));
        assertTrue(audio + " " + audio.length(), audio.length() > 44);
    }

    @Test
    public void forwardingByEmailHandsTheDownloadedMessageToTheMailApp() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // The phone has one app that sends files.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*"), mail);
        // Not played first: the inbox on show has its messages downloaded.
        Activity main = mainScreenOn(Tab.INBOX);
        // Same path that playFirstMessage waits on; here it is polled for up to 10 s until longer
        // than 44 bytes without the message being played.
        File audio = new File(main.getExternalCacheDir(), "5550001002/1.wav");
        for (long end = System.currentTimeMillis() + 10000; audio.length() <= 44 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        PopupMenu more = moreMenuOfFirstMessage(main);
        // The popup's click listener is called with the menu item directly, which runs the same
        // handler without drawing the popup.
        Shadows.shadowOf(more).getOnMenuItemClickListener()
                .onMenuItemClick(more.getMenu().findItem(R.id.voicemail_more_forward_as_email_message));
        Intent sent = running.host.nextStarted(main, 500);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The intent must name the registered mail activity as its component.
        assertEquals("org.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("Voicemail from 5550001001", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri attached = sent.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The attachment is read back through the content resolver, so its URI must be openable
        // there, not only exist as a path; its first byte must be 'R'.
        try (java.io.InputStream in = main.getContentResolver().openInputStream(attached)) {
            assertEquals('R', in.read());
        }
    }

    @Test
    public void deletingConfirmedVoicemailRemovesItFromInboxAndServer() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        AppCompatActivity main = mainScreenOn(Tab.PHONE);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        MessageListFragment fragment = messageList(main.getSupportFragmentManager(), "VOICEMAIL");
        // deleteMessage takes the row's item id and asks for confirmation; the 200 ms pause lets
        // the dialog show before its positive button is pressed.
        fragment.deleteMessage(inbox.getAdapter().getItemId(0));
        running.host.nextStarted(main, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first stored message is polled for up to 5 s until its Folder is Trash, so delete
        // moves it rather than erasing it.
        Map<String, Object> message = running.server.store().messages.get("5550001002").get(0);
        for (long end = System.currentTimeMillis() + 5000;
                !"Trash".equals(message.get("Folder")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals("Trash", message.get("Folder"));
        // The list's adapter is a HeaderViewListAdapter; counting the wrapped adapter leaves
        // header and footer views out of the count.
        assertEquals(0, ((HeaderViewListAdapter) inbox.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void deletionConfirmedAfterThePhoneIsTurnedDeletesTheChosenVoicemail() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TabId", Tab.INBOX);
        // The controller is kept because recreate below needs it; screen.get() then returns
        // whichever instance is current.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, open).setup().windowFocusChanged(true);
        running.host.nextStarted(screen.get(), 2000);
        PopupMenu more = moreMenuOfFirstMessage(screen.get());
        Shadows.shadowOf(more).getOnMenuItemClickListener()
                .onMenuItemClick(more.getMenu().findItem(R.id.voicemail_more_delete_message));
        running.host.nextStarted(screen.get(), 200);
        // The phone is turned while the confirmation shows: the screen is made anew.
        screen.recreate();
        // After recreate the confirmation must show again as the latest dialog, and pressing it
        // must still delete the message chosen before the screen was rebuilt.
        running.host.nextStarted(screen.get(), 500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<String, Object> message = running.server.store().messages.get("5550001002").get(0);
        for (long end = System.currentTimeMillis() + 5000;
                !"Trash".equals(message.get("Folder")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(screen.get(), 200);
        }
        assertEquals("Trash", message.get("Folder"));
    }

    @Test
    public void markingHeardThenUnheardFromTheMessageMenuReachesTheProvider() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        Activity main = mainScreenOn(Tab.PHONE);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        // Message 4 is looked up by id so the map checked is the one the row acts on;
        // chooseFromMenu retries until the menu offers the wanted entry.
        Map<String, Object> video = running.server.store().findMessage("5550001001", "4");
        chooseFromMenu(main, inbox, R.string.menu_mark_heard);
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(video.get("Read")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(Boolean.TRUE, video.get("Read"));
        // Mark unheard is only offered once the row shows the message as heard, which is why the
        // first change is awaited at the server before this call.
        chooseFromMenu(main, inbox, R.string.menu_mark_unheard);
        for (long end = System.currentTimeMillis() + 5000; !Boolean.FALSE.equals(video.get("Read")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(Boolean.FALSE, video.get("Read"));
    }

    @Test
    public void videoMessagePlaysFromTheProvider() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        Activity main = mainScreenOn(Tab.PHONE);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        // The video button of row 0 must start VideoViewerActivity, which is then built from that
        // intent and given 500 ms.
        inbox.getChildAt(0).findViewById(R.id.start_videomail).performClick();
        Intent viewing = running.host.nextStarted(main, 1000);
        assertEquals(VideoViewerActivity.class.getName(), viewing.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(VideoViewerActivity.class, viewing).setup().get();
        running.host.nextStarted(viewer, 500);
        // The URI handed to the shadow VideoView is fetched over HTTP and also serves as the
        // failure message.
        String played = Shadows.shadowOf((VideoView) viewer.findViewById(R.id.videoView)).getVideoURIString();
        HttpURLConnection video = (HttpURLConnection) new URL(played).openConnection();
        assertEquals(played, "video/mp4", video.getContentType());
        assertTrue(video.getContentLength() > 0);
    }

    @Test
    public void restoringOneAndEmptyingTheTrashChangeTheProvidersFolders() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        // The trash screen is built without an intent, straight after login.
        Activity trash = Robolectric.buildActivity(DeletedItemsListActivity.class).setup().get();
        // Two messages and the list's footer, once the trash sync has reached the list.
        ListView list = null;
        for (long end = System.currentTimeMillis() + 8000;
                (list == null || list.getCount() < 3) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(trash, 200);
            list = AppHost.listOfRows(trash.getWindow().getDecorView(), R.id.playbutton);
        }
        assertEquals(3, list.getCount());

        // Restoring the first row must move message 3 back to Inbox at the server and drop the
        // list count from 3 to 2.
        chooseFromMenu(trash, list, R.string.menu_restore);
        for (long end = System.currentTimeMillis() + 5000; list.getCount() > 2 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(trash, 200);
        }
        assertEquals("Inbox", running.server.store().findMessage("5550001001", "3").get("Folder"));
        assertEquals(2, list.getCount());

        // Emptying asks for confirmation; afterwards message 5 must be gone from the server
        // entirely and the trash screen must be finishing.
        trash.findViewById(R.id.emptyButton).performClick();
        running.host.nextStarted(trash, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                running.server.store().findMessage("5550001001", "5") != null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(trash, 200);
        }
        assertNull(running.server.store().findMessage("5550001001", "5"));
        assertTrue(trash.isFinishing());
    }

    @Test
    public void addingTheSenderAsAContactHandsTheNumberToThePhonesContacts() throws Exception {
        // Bob's class of service has no network contacts, so the phone's own contacts app adds it.
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Activity main = mainScreenOn(Tab.PHONE);
        PopupMenu more = moreMenuOfFirstMessage(main);
        // The same item id serves viewing and adding a contact; for this sender its title must be
        // the add-contact label.
        MenuItem add = more.getMenu().findItem(R.id.voicemail_more_view_contact);
        assertEquals(main.getString(R.string.voicemail_more_add_contact_label), add.getTitle().toString());
        Shadows.shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(add);
        // The insert intent is read from the application's record of started activities, not the
        // main activity's.
        Intent insert = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        // The sender's number travels in the phone extra of an ACTION_INSERT_OR_EDIT intent.
        assertEquals("5550001001", insert.getStringExtra("phone"));
    }

    @Test
    public void forwardingAsVoicemailWithARecordedCoverNoteDeliversBothToTheNumberTyped() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Application app = RuntimeEnvironment.getApplication();
        // The microphone and the phone's AMR decoder are devices: what the recorder writes is one
        // track of 16-bit samples, which the decoder hands on unchanged.
        short[] samples = {0, 1000, -1000, 8000, -8000, 32000};
        // The six samples become 12 little-endian bytes, which ShadowMediaExtractor returns as the
        // track's data.
        java.nio.ByteBuffer pcm = java.nio.ByteBuffer.allocate(samples.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            pcm.putShort(sample);
        }
        android.media.MediaFormat amr = android.media.MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        // The track is registered for the cache path forward_cover_note.3gp with an 8000 Hz mono
        // audio/3gpp format, so the recording must be read back from exactly that file.
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(
                new File(app.getCacheDir(), "forward_cover_note.3gp").getPath()), amr, pcm.array());
        // The registered decoder uses 64-byte buffers and copies each input buffer to its output
        // unchanged.
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("audio/3gpp",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // Every player reports a 1000 ms duration for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // One recipient, with a cover note recorded.
        Activity forward = forwardFirstMessage(mainScreenOn(Tab.PHONE), true, "5550001003");
        List<Map<String, Object>> carols = running.server.store().messages.get("5550001003");
        // The loop waits up to 5 s until a message reaches 5550001003 and the forward screen is
        // finishing.
        for (long end = System.currentTimeMillis() + 5000;
                (carols.isEmpty() || !forward.isFinishing()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(forward, 200);
        }
        assertEquals("5550001002", carols.get(0).get("From"));
        assertTrue(forward.isFinishing());
        // The cover note reaches Carol as a mu-law WAV file of the recorded samples.
        byte[] note = running.server.store().uploads.get("5550001003").get(carols.get(0).get("CoverNote"));
        // Bytes 8 to 11 of the uploaded note must read WAVE.
        assertEquals("WAVE", new String(note, 8, 4, java.nio.charset.StandardCharsets.US_ASCII));
        // With six samples the note must be 46 + 6 = 52 bytes, one byte per sample after 46
        // leading bytes.
        assertEquals(46 + samples.length, note.length);
        // The first sample, 0, must be encoded as 0xff at offset 46.
        assertEquals((byte) 0xff, note[46]);
    }

    @Test
    public void forwardingRecipientIsTickedInTheContactsListAfterThePhoneIsTurned() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw contact is inserted and its id parsed from the returned URI; the loop then adds a
        // name row and a phone row that both point to that id.
        long raw = android.content.ContentUris.parseId(resolver.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, new android.content.ContentValues()));
        for (String[] row : new String[][] {{android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carol"},
                {android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550001003"}}) {
            android.content.ContentValues data = new android.content.ContentValues();
            data.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, raw);
            data.put(android.provider.ContactsContract.Data.MIMETYPE, row[0]);
            data.put(android.provider.ContactsContract.Data.DATA1, row[1]);
            resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, data);
        }
        running.host.logInAndRegister("5550001002", "Bob2pass");
        MainActivity main = mainScreenOn(Tab.PHONE);
        PopupMenu more = moreMenuOfFirstMessage(main);
        Shadows.shadowOf(more).getOnMenuItemClickListener()
                .onMenuItemClick(more.getMenu().findItem(R.id.voicemail_more_forward_as_voicemail_message));
        // Choosing forward as voicemail starts the forward screen, which is built from the started
        // intent.
        Activity forward = Robolectric.buildActivity(ForwardVoicemailAsVoicemailActivity.class, running.host.nextStarted(main, 500)).setup().get();
        forward.findViewById(R.id.pickContactButton).performClick();
        ActivityController<com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailChooseContactsFromListActivity> choosing = Robolectric.buildActivity(
                com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailChooseContactsFromListActivity.class, running.host.nextStarted(forward, 2000)).setup();
        // recreate rebuilds the contact chooser before any row is picked, so the rebuilt instance
        // must load its list again and still return the picked number.
        choosing.recreate();
        Activity list = choosing.get();
        ListView contacts = null;
        // The list view is looked up again on each pass, since the rebuilt screen may not have it
        // yet, and is awaited for up to 10 s until it has a row.
        for (long end = System.currentTimeMillis() + 10000; (contacts == null || contacts.getCount() < 1) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(list, 200);
            contacts = list.findViewById(android.R.id.list);
        }
        // The click passes a fresh adapter view for position 0 with id 0.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        ((max.ContactsFragment<?>) ((AppCompatActivity) list).getSupportFragmentManager().getFragments().get(0)).doneButton.performClick();
        // The done button of the first fragment sets the result intent, whose recipients list must
        // hold the inserted number first.
        List<max.ImRecipient> chosen = Shadows.shadowOf(list).getResultIntent().getParcelableArrayListExtra("recipients");
        assertEquals("5550001003", chosen.get(0).getPhoneNumber());
    }

    @Test
    public void deliveryReportOfAForwardedVoicemailShowsWhoGotItAndWhoDidNot() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Two recipients: one known to the server and 5550009999, which the report must list as
        // failed; no cover note.
        Activity forward = forwardFirstMessage(mainScreenOn(Tab.PHONE), false, "5550001003", "5550009999");
        List<Map<String, Object>> bobs = running.server.store().messages.get("5550001002");
        // The report arrives as a message of Type DeliveryReport in the sender's own list; the
        // loop waits up to 5 s for it.
        for (long end = System.currentTimeMillis() + 5000;
                bobs.stream().noneMatch(m -> "DeliveryReport".equals(m.get("Type"))) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(forward, 200);
        }
        // A second main screen on the inbox tab is built after the report exists; its list is
        // found by the delivery-report text view, not the play button.
        MainActivity main = mainScreenOn(Tab.INBOX);
        ListView inbox = null;
        for (long end = System.currentTimeMillis() + 5000; inbox == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
            inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.delivery_report_text);
        }
        View report = inbox.getChildAt(0);
        assertEquals(R.id.delivery_report_text, report.findViewById(R.id.delivery_report_text).getId());
        // Clicking the report row must start DeliveryReportActivity, which gets 1 s before its
        // texts are read.
        report.performClick();
        Intent opened = running.host.nextStarted(main, 500);
        Activity details = Robolectric.buildActivity(DeliveryReportActivity.class, opened).setup().get();
        running.host.nextStarted(details, 1000);
        assertTrue(((TextView) details.findViewById(R.id.delivery_report_success)).getText().toString().contains("5550001003"));
        assertTrue(((TextView) details.findViewById(R.id.delivery_report_failure)).getText().toString().contains("5550009999"));
    }

    @Test
    public void faxShowsOnItsTabAfterARefreshAndOpensInThePdfViewer() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        MainActivity main = mainScreenOn(Tab.INBOX);
        // The fax tab shows once faxes are stored, which the next settings refresh finds.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.voicemail_list_menu_refresh));
        com.google.android.material.tabs.TabLayout.Tab faxTab = null;
        // The tabs are scanned by title on each pass, since the fax tab can appear only after the
        // refresh; the loop ends on a match or after 10 s.
        for (long end = System.currentTimeMillis() + 10000; faxTab == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
            com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tabLayout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (main.getString(R.string.faxes_tab_title).contentEquals(tabs.getTabAt(i).getText())) {
                    faxTab = tabs.getTabAt(i);
                }
            }
        }
        faxTab.select();
        ListView faxes = null;
        // The FAX fragment and its view may not exist yet after the tab is selected, so both are
        // checked for null before rows are looked up by the pages label.
        for (long end = System.currentTimeMillis() + 5000; faxes == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
            MessageListFragment list = messageList(main.getSupportFragmentManager(), "FAX");
            faxes = list == null || list.getView() == null ? null : AppHost.listOfRows(list.getView(), R.id.pages_label);
        }
        faxes.getChildAt(0).findViewById(R.id.playbutton).performClick();
        // The PDF viewer is another app, asked for by an implicit intent.
        Intent viewer = startedWithAction(main, Intent.ACTION_VIEW);
        // The viewer intent must carry the PDF MIME type and a URI the resolver can open, whose
        // first four bytes read %PDF.
        assertEquals("application/pdf", viewer.getType());
        try (java.io.InputStream in = main.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals("%PDF", new String(in.readNBytes(4), java.nio.charset.StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void textingTheSenderOfAMessageOpensAnSmsConversationWithTheirNumber() throws Exception {
        Activity main = textFirstSender("5550001002", "Bob2pass", Tab.PHONE);
        Intent sms = startedWithAction(main, Intent.ACTION_SENDTO);
        assertEquals("smsto:5550001001", sms.getDataString());
        // setPackage limits the SMS intent to the app's own package, so no other SMS app receives
        // it.
        assertEquals(main.getPackageName(), sms.getPackage());
    }

    @Test
    public void textingAContactFromTheirMessageOffersTheirNumbersAndTextsTheOnePicked() throws Exception {
        // For 5550001001 the sender of the first inbox message has stored numbers, so a number
        // picker comes up before any SMS intent.
        Activity main = textFirstSender("5550001001", "Alice1pass", Tab.INBOX);
        running.host.nextStarted(main, 300);
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Work: 5550001002", ((TextView) numbers.getAdapter().getView(0, null, numbers)).getText().toString());
        // performItemClick with a null view picks position 0 of the dialog's list.
        numbers.performItemClick(null, 0, 0);
        assertEquals("smsto:5550001002", startedWithAction(main, Intent.ACTION_SENDTO).getDataString());
    }

    @Test
    public void senderAddedAsAContactIsNamedOnTheirMessage() throws Exception {
        List<Map<String, Object>> messages = running.server.store().messages.get("5550001001");
        // The new message copies the first stored one, then takes id 92, an unknown sender and a
        // Received time of now; the menu helper below acts on the first row, which the test
        // expects to be this message.
        Map<String, Object> left = new java.util.LinkedHashMap<>(messages.get(0));
        left.put("Id", "92");
        left.put("From", "5550007777");
        left.put("Received", java.time.Instant.now().toString());
        messages.add(left);
        // The message is added before login so the app's first fetch includes it.
        running.host.logInAndRegister("5550001001", "Alice1pass");
        Activity main = mainScreenOn(Tab.INBOX);
        PopupMenu more = moreMenuOfFirstMessage(main);
        // For an unknown sender the view-contact item starts ContactEditActivity, built here from
        // the started intent after up to 3 s.
        Shadows.shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.voicemail_more_view_contact));
        Activity edit = Robolectric.buildActivity(com.cysadex.contacts.frontend.ContactEditActivity.class,
                running.host.nextStarted(main, 3000)).setup().get();
        ((EditText) edit.findViewById(R.id.contactGivenName)).setText("Gina");
        ((EditText) edit.findViewById(R.id.contactFamilyName)).setText("Visitor");
        // The toolbar item with id Menu.FIRST is performed as the save action and must report that
        // it was handled.
        assertTrue(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(Menu.FIRST, 0));
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        // The name is re-read from a fresh adapter view on each check, up to 10 s, until it shows
        // the typed given and family names.
        java.util.function.Supplier<String> name = () -> ((TextView) inbox.getAdapter().getView(0, null, inbox)
                .findViewById(R.id.name_label)).getText().toString();
        for (long end = System.currentTimeMillis() + 10000; !"Gina Visitor".equals(name.get()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals("Gina Visitor", name.get());
    }

    @Test
    public void replyingByChatToAContactsMessageSendsTheTextToTheirNumber() throws Exception {
        try (AutoCloseable chatServer = AppHost.startChatServer()) {
            // Alice may chat and send SMS; Bob, her contact, has no chat address, so the reply goes
            // to his phone number through the SMS gateway.
            List<Object> mashups = (List<Object>) ((Map<String, Object>) running.server.store()
                    .serviceData.get("5550001001").get("ClassOfService")).get("SubscribedMashups");
            // The seeded class of service is changed in place before login, so the app sees the
            // new first entry when it registers.
            mashups.set(0, "Accession Mobile [CI + IM + SMS + VVM]");
            // A second XMPP client logs in as 5550001002 under the service name sms.localhost on
            // the same local server.
            org.jivesoftware.smack.XMPPConnection bobsPhone = new org.jivesoftware.smack.XMPPConnection(
                    new org.jivesoftware.smack.ConnectionConfiguration("127.0.0.1", 5222, "sms.localhost"));
            bobsPhone.connect();
            bobsPhone.login("5550001002", "Bob2pass", "phone");
            // The listener runs on the connection's thread, so bodies go into a
            // CopyOnWriteArrayList that the test thread can read; messages without a body are
            // skipped.
            List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
            bobsPhone.addPacketListener(packet -> {
                        String body = ((org.jivesoftware.smack.packet.Message) packet).getBody();
                        if (body != null) {
                            received.add(body);
                        }
                    },
                    new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
            running.host.logInAndRegister("5550001001", "Alice1pass");
            MainActivity main = mainScreenOn(Tab.INBOX);
            ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
            chooseFromMenu(main, inbox, R.string.menu_reply_chat);
            // The reply-by-chat choice must start the chat screen with the sender's number in
            // sms_number_for_picker.
            Intent chat = running.host.nextStarted(main, 2000);
            assertEquals("5550001002", chat.getStringExtra("sms_number_for_picker"));
            Activity screen = Robolectric.buildActivity(com.cysadex.im.frontend.IMActivity.class, chat).setup().get();
            running.host.nextStarted(screen, 2000);
            ((EditText) screen.findViewById(R.id.chat_entry)).setText("Got your message");
            screen.findViewById(R.id.chat_send).performClick();
            for (long end = System.currentTimeMillis() + 10000; received.isEmpty() && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(screen, 200);
            }
            // Exactly one body must arrive, holding the typed text.
            assertEquals("[Got your message]", received.toString());
            bobsPhone.disconnect();
        }
    }

    @Test
    public void replyingByEmailToAContactsMessageWritesToTheirAddress() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        MainActivity main = mainScreenOn(Tab.INBOX);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        // Without chat or SMS, the one reply item writes to the contact's email address.
        chooseFromMenu(main, inbox, R.string.menu_reply);
        // The reply item starts a chooser; the intent wrapped in EXTRA_INTENT must be a mailto
        // whose address part is checked.
        Intent chooser = startedWithAction(main, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("bob@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void callingBackFromAMessageDialsItsSender() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Activity main = mainScreenOn(Tab.PHONE);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        inbox.getChildAt(0).findViewById(R.id.call_log_dropdown_call_button).performClick();
        // dialledFrom reports what the app dialled, which must be a SIP URI for the sender's
        // number on any host.
        String dialled = running.host.dialledFrom(main);
        assertTrue(dialled, dialled.startsWith("sip:5550001001@"));
    }

    @Test
    public void markAllHeardFromTheInboxMenuReachesTheProvider() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Activity main = mainScreenOn(Tab.INBOX);
        // The options-menu item is clicked through the shadow and must report that it was handled;
        // only the first stored message is checked afterwards.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.voicemail_list_menu_mark_all_media));
        Map<String, Object> message = running.server.store().messages.get("5550001002").get(0);
        for (long end = System.currentTimeMillis() + 5000;
                !Boolean.TRUE.equals(message.get("Read")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(Boolean.TRUE, message.get("Read"));
    }

    @Test
    public void newVoicemailAtTheProviderRaisesTheVoicemailNotificationAndTheBadge() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // A caller leaves a voicemail: the provider stores it and tells the app's event poll.
        carolLeavesBobAVoicemail("90");
        // The event names SubscriberAllMessages, so the event poll has a change to find for the
        // account.
        running.server.store().addEvent("5550001002", Map.of("objectType", "DataChangedEvent", "dataType", "SubscriberAllMessages"));
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        Notification shown = null;
        // The event poll picks the event up at once, or after its retry pause (30 s, or 60 s when its
        // session had to be renewed) if a poll failed.
        for (long end = System.currentTimeMillis() + 75000; System.currentTimeMillis() < end
                && (AppHost.badge(app) != 2 || (shown = notifications.getNotification(2)) == null
                        || !shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("5550001003")); ) {
            // Each pass settles the app and then sleeps 100 ms, so the 75 s deadline is wall-clock
            // time and covers the 60 s retry pause with margin.
            running.host.settle();
            Thread.sleep(100);
        }
        // shown holds the notification captured by the last loop check.
        assertEquals(2, AppHost.badge(app));
        assertEquals("New voicemail from 5550001003", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must carry TabId = INBOX.
        assertEquals(Tab.INBOX, Shadows.shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("TabId"));
    }

    @Test
    public void systemSyncOfTheAccountFetchesVoicemailTheEventPollMissed() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // Message 91 is stored with no event, so only the sync below can bring it in.
        carolLeavesBobAVoicemail("91");
        // No event tells the app: the system syncs the account through the app's messages sync adapter.
        android.os.IBinder binder = Robolectric.buildService(com.cysadex.engine.MessagesSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // startSync is called with the system uid as caller, and the uid is set back to the app's
        // own right after.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // The sync context ignores heartbeats and the finish report; the test watches for the
        // notification instead.
        android.content.ISyncAdapter.Stub.asInterface(binder).startSync(new android.content.ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(android.content.SyncResult result) {
            }
        }, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im", new android.accounts.Account("5550001002", max.AccountTypes.ACCOUNT_TYPE), new android.os.Bundle());
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.myUid());
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        Notification shown = null;
        // The loop waits up to 10 s for notification 2 to name the caller.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && ((shown = notifications.getNotification(2)) == null
                || !shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("5550001003")); ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertEquals("New voicemail from 5550001003", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The provider stores a new voicemail from Carol in Bob's inbox, under the given ID. */
    private void carolLeavesBobAVoicemail(String id) {
        List<Map<String, Object>> inbox = running.server.store().messages.get("5550001002");
        // The copy is shallow: nested values stay shared with the first message, while Id, From
        // and Received are replaced.
        Map<String, Object> left = new java.util.LinkedHashMap<>(inbox.get(0));
        left.put("Id", id);
        left.put("From", "5550001003");
        left.put("Received", java.time.Instant.now().toString());
        // The add holds the store's monitor, which excludes any code that synchronizes on the same
        // store while the list changes.
        synchronized (running.server.store()) {
            inbox.add(left);
        }
    }

    /**
     * The user forwards the first message as voicemail to the numbers typed; the send action is off
     * until a recipient is given.
     */
    private Activity forwardFirstMessage(Activity main, boolean coverNote, String... numbers) throws Exception {
        PopupMenu more = moreMenuOfFirstMessage(main);
        Shadows.shadowOf(more).getOnMenuItemClickListener()
                .onMenuItemClick(more.getMenu().findItem(R.id.voicemail_more_forward_as_voicemail_message));
        Intent forwarding = running.host.nextStarted(main, 500);
        Activity forward = Robolectric.buildActivity(ForwardVoicemailAsVoicemailActivity.class, forwarding).setup().get();
        running.host.nextStarted(forward, 300);
        Menu actions = ((Toolbar) forward.findViewById(R.id.forwardVoicemailToolbar)).getMenu();
        // Send must be disabled before any recipient is typed.
        assertFalse(actions.findItem(R.id.forwardVoicemailSendButton).isEnabled());
        // Each number is appended with a trailing comma, with 300 ms after each; for two numbers
        // the box ends as 5550001003,5550009999,.
        for (String number : numbers) {
            ((EditText) forward.findViewById(R.id.contactEntryBox)).append(number + ",");
            running.host.nextStarted(forward, 300);
        }
        if (coverNote) {
            // A cover note: recording starts and stops with the same button.
            forward.findViewById(R.id.coverNoteRecordingStartStopButton).performClick();
            running.host.nextStarted(forward, 300);
            forward.findViewById(R.id.coverNoteRecordingStartStopButton).performClick();
            running.host.nextStarted(forward, 300);
        }
        // Send is fired through the toolbar menu, and the still-open screen is returned so callers
        // can poll it until it finishes.
        actions.performIdentifierAction(R.id.forwardVoicemailSendButton, 0);
        return forward;
    }

    /** The next activity started with the given action while the app runs for up to 10 s; null if none. */
    private Intent startedWithAction(Activity main, String action) throws Exception {
        // Started intents with other actions are consumed and skipped at once; only when none is
        // waiting does the loop settle the app and advance the main looper by 200 ms, until 10 s
        // pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) {
                return next;
            }
            if (next == null) {
                running.host.settle();
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            }
        }
        return null;
    }

    /** The user plays the inbox's first message; its downloaded audio file once stored. */
    private File playFirstMessage(Activity main) throws Exception {
        // The audio device is Robolectric's player, which needs to be told how long the file plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        inbox.getChildAt(0).findViewById(R.id.playbutton).performClick();
        // The wait ends when the server's first message is Read and the file exceeds 44 bytes, or
        // after 10 s; the file is returned either way.
        Map<String, Object> message = running.server.store().messages.get("5550001002").get(0);
        File audio = new File(main.getExternalCacheDir(), "5550001002/1.wav");
        for (long end = System.currentTimeMillis() + 10000;
                (!Boolean.TRUE.equals(message.get("Read")) || audio.length() <= 44) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        return audio;
    }

    /** The user, logged in with the account, presses the SMS button of the newest message on the tab. */
    private Activity textFirstSender(String number, String password, Tab tab) throws Exception {
        // Telephony messaging is reported as present before login.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        running.host.logInAndRegister(number, password);
        Activity main = mainScreenOn(tab);
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        // The first row's chat button serves as the SMS button; callers look for what it starts.
        inbox.getChildAt(0).findViewById(R.id.call_log_dropdown_chat_button).performClick();
        return main;
    }

    /** The "more" menu of the inbox's first message. */
    private static PopupMenu moreMenuOfFirstMessage(Activity main) {
        ListView inbox = AppHost.listOfRows(main.getWindow().getDecorView(), R.id.playbutton);
        inbox.getChildAt(0).findViewById(R.id.voicemail_dropdown_more_button).performClick();
        // The popup is taken as the latest one shown, so the click must have opened it by the time
        // this line runs.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private MainActivity mainScreenOn(Tab tab) throws Exception {
        // TabId picks the tab; after building, the app gets 2 s before the screen is used.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TabId", tab);
        // Shown on the screen, the window has the focus.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().windowFocusChanged(true).get();
        running.host.nextStarted(main, 2000);
        return main;
    }

    /**
     * The user long-presses the newest message and chooses the menu entry with that title, once
     * the list shows the message's current state.
     */
    private void chooseFromMenu(Activity activity, ListView list, int title) throws Exception {
        // Each pass long-presses the first row and scans the dialog's items by title; a match is
        // clicked and ends the helper, otherwise the dialog is dismissed and the app gets 200 ms
        // before retrying, for up to 5 s, after which the helper returns without choosing.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            list.getChildAt(0).performLongClick();
            // The long-press menu is a platform AlertDialog whose adapter items are MenuItems.
            android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ListAdapter items = menu.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (((MenuItem) items.getItem(i)).getTitle().toString().equals(activity.getString(title))) {
                    Shadows.shadowOf(menu).clickOnItem(i);
                    return;
                }
            }
            menu.dismiss();
            running.host.nextStarted(activity, 200);
        }
    }

    /** The message list of the given kind ("VOICEMAIL" for the inbox, "FAX") under the fragment manager. */
    private static MessageListFragment messageList(FragmentManager manager, String kind) {
        // The search is depth first: each fragment is matched on its key:inbox:type argument, then
        // its child fragments are searched before the next sibling; a fragment without arguments
        // matches only a null kind, and null is returned when nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MessageListFragment && java.util.Objects.equals(kind,
                    fragment.getArguments() == null ? null : fragment.getArguments().getString("key:inbox:type"))) {
                return (MessageListFragment) fragment;
            }
            MessageListFragment nested = messageList(fragment.getChildFragmentManager(), kind);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }
}
