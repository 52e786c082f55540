/*
 * Drives the app's meeting screens end to end under Robolectric. It uses the host and server held
 * by the RunningApp rule, and the meeting SDK singleton. Each test logs a test user in, builds the
 * tab or screen it needs and presses views. It then checks the SDK's meeting state, the service
 * data the server stored for the account, or the screens opened next. Helpers chain screens by
 * taking the intent the host reports as started from one activity and building the next activity
 * from it, so each helper must get the activity that launched the screen it waits for. Waits are
 * loops bounded by wall-clock time that pump the host until a view, field or status appears, and
 * the assertions after them fail when a wait runs out.
 */
package com.cysadex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;
import com.cysadex.meeting.frontend.DialOutActivity;
import android.widget.TextView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import java.time.Duration;
import java.util.Map;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.login.frontend.LoginActivity;
import com.cysadex.meeting.frontend.CopyToClipboardActivity;
import com.cysadex.meeting.frontend.JoinMeetingActivity;
import com.cysadex.meeting.frontend.ScheduleMeetingActivity;
import com.cysadex.meeting.frontend.ScheduledMeetingsListActivity;
import com.cysadex.meeting.frontend.StandaloneMeetingActivity;
import com.cysadex.settings.frontend.StandaloneSettingsActivity;
import max.Tab;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import start.AppHost;
import start.RunningApp;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/** Meetings as a user reaches them from the Meetings tab. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActionTest {
    /**
     * The rule supplies the host that pumps and follows screens, and the server whose stored
     * service data several tests read back.
     */
    @Rule
    public final RunningApp running = new RunningApp();
    /** Bob's main screen on the Meetings tab, once the create screen was opened from it. */
    private Activity home;

    /**
     * The join screen fills the name from the logged-in account, and Join starts disabled because
     * the meeting ID field is still empty.
     */
    @Test
    public void meetingIsJoinedByIdUnderTheAccountsNameAndAnEmptyIdIsRefused() throws Exception {
        Activity join = openJoinScreen();
        View joinButton = join.findViewById(R.id.join_meeting_button);
        EditText name = join.findViewById(R.id.participant_name_entry);
        assertEquals("Bob Test", name.getText().toString());
        // getGlobalVisibleRect is false for a view with no visible part on screen, so this checks
        // that the prefilled name is really displayed and not just set.
        assertTrue("the name is on the screen", name.getGlobalVisibleRect(new android.graphics.Rect()));
        assertFalse(joinButton.isEnabled());
        // joinMeeting types the ID, asserts that Join is now enabled, presses it and waits up to
        // 10 seconds for the join screen to finish.
        joinMeeting(join, "987654321");
        // The SDK singleton holds the outcome: status in-meeting, the typed number as the meeting
        // number, and the account's name as the display name.
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, sdk.getMeetingStatus());
        assertEquals("987654321", sdk.getCurrentRtcMeetingNumber());
        assertEquals("Bob Test", sdk.getMyDisplayName());
    }

    /**
     * The first join makes the server enable collaboration for the account and create a session;
     * the SDK must then be logged in with that session's token.
     */
    @Test
    public void firstJoinProvisionsTheMeetingAccountAndLogsTheSdkInWithItsToken() throws Exception {
        joinMeeting(openJoinScreen(), "123123123");
        // serviceData returns the server's stored objects for the account, keyed by object name,
        // with each object a map of its fields.
        Map<?, ?> data = running.server.serviceData("5550001002");
        // The expected value is the boxed Boolean true, so a missing Enabled field compares as
        // null and fails.
        assertEquals(true, ((Map<?, ?>) data.get("Msph_Subscriber_CollaborationSettings")).get("Enabled"));
        assertEquals(((Map<?, ?>) data.get("Msph_Subscriber_CollaborationSession")).get("Token"),
                ZoomSDK.getInstance().getLoginToken());
    }

    /**
     * This account lands on the meetings-only screen after login; joining shows Return to meeting,
     * Return resumes a paused meeting, leaving brings Join back and hides Return, and the menu
     * still reaches settings.
     */
    @Test
    public void meetingsOnlyHomeReturnsToAndLeavesTheMeeting() throws Exception {
        // Both are set before the splash screen is built, because this test follows the launch
        // from the splash screen itself instead of starting MainActivity directly.
        running.host.allowPermissions();
        running.host.acceptTerms();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The login screen is built from the intent the splash screen started within 5 seconds.
        Activity login = Robolectric.buildActivity(LoginActivity.class, running.host.nextStarted(splash, 5000)).setup().get();
        AppHost.logIn(login, "5550001004", "Dave4pass");
        // For this account, login leads to StandaloneMeetingActivity instead of MainActivity, and
        // joinScreenFrom works on that screen's Join button as well.
        Intent home = running.host.nextStarted(login, 10000);
        assertEquals(StandaloneMeetingActivity.class.getName(), home.getComponent().getClassName());
        Activity meetings = Robolectric.buildActivity(StandaloneMeetingActivity.class, home).setup().get();
        joinMeeting(joinScreenFrom(meetings), "555000111");
        View returnButton = meetings.findViewById(R.id.return_to_meeting_button);
        assertEquals(View.VISIBLE, returnButton.getVisibility());
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        sdk.pauseCurrentMeeting(); // the user leaves the meeting's screen for the app
        returnButton.performClick();
        // Only the pumping matters here: the click resumes the meeting within a second, and the
        // returned intent is not used.
        running.host.nextStarted(meetings, 1000);
        assertFalse(sdk.isMeetingPaused());
        sdk.leaveCurrentMeeting(false); // the user presses Leave in the meeting
        // After Leave, the screen needs time to swap its buttons back before their visibility is
        // read.
        running.host.nextStarted(meetings, 1000);
        assertEquals(View.VISIBLE, meetings.findViewById(R.id.join_meeting_button).getVisibility());
        assertEquals(View.GONE, returnButton.getVisibility());
        // The settings item is delivered through the activity's options menu, and the settings
        // screen must be the next one started.
        assertTrue(Shadows.shadowOf(meetings).clickMenuItem(R.id.menu_settings));
        assertEquals(StandaloneSettingsActivity.class.getName(),
                running.host.nextStarted(meetings, 1000).getComponent().getClassName());
    }

    /**
     * Schedules a password-protected meeting, copies its invite link, edits the meeting to drop
     * the password, then deletes it from the list.
     */
    @Test
    public void meetingIsScheduledListedEditedAndCancelledAndItsLinkCopied() throws Exception {
        Activity home = meetingsTab();
        // scheduleScreen clicks this view directly because its ID is schedule_meeting_button.
        ScheduleMeetingActivity schedule = scheduleScreen(home, home.findViewById(R.id.schedule_meeting_button));
        // Tapping the required cell turns password protection on, and the value the password cell
        // then holds is checked against the link and the edit screen.
        schedule.meetingPasswordRequiredCell.performClick();
        String password = schedule.meetingPasswordCell.getValue();
        // Saving returns the share chooser, and its first initial intent is the app's
        // copy-to-clipboard entry.
        Intent chooser = save(schedule);
        Intent copy = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // Building CopyToClipboardActivity with that intent puts the link on the system clipboard,
        // where it is read back below.
        Robolectric.buildActivity(CopyToClipboardActivity.class, copy).setup();
        String link = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
        // The link must carry a ten-digit meeting ID after /j/ and the password as the pwd
        // parameter.
        assertTrue(link, link.matches("https://127\\.0\\.0\\.1:8480/j/[0-9]{10}\\?pwd=" + password));
        // The ID lies between "/j/" and "?": for a link ending in /j/1234567890?pwd=ab,
        // indexOf("/j/") + 3 lands on the first digit and indexOf('?') stops before the query,
        // giving 1234567890.
        String id = link.substring(link.indexOf("/j/") + 3, link.indexOf('?'));

        // The account has a single scheduled meeting at this point, so index 0 is the one just
        // saved.
        ScheduledMeetingsListActivity list = scheduledList(home);
        assertEquals(1, list.scheduledMeetings.size());
        assertEquals(id, list.scheduledMeetings.get(0).getId());
        // The row's ID is not schedule_meeting_button, so scheduleScreen opens the edit screen
        // through the row's Edit context menu item.
        schedule = scheduleScreen(list, row(list));
        assertEquals(password, schedule.meetingPasswordCell.getValue());
        // Join before host is on (its default), the personal meeting ID is not.
        assertTrue(schedule.getJoinBeforeHostCell().isChecked());
        assertFalse(schedule.getUsePmidCell().isChecked());
        schedule.meetingPasswordRequiredCell.performClick(); // no password any more
        // The chooser returned by this second save is not inspected.
        save(schedule);

        // The list is opened again from home so it shows the saved edit: the password is now null
        // and the ID is unchanged.
        list = scheduledList(home);
        assertEquals(null, list.scheduledMeetings.get(0).getPassword());
        assertEquals(id, list.scheduledMeetings.get(0).getId());
        // Delete is picked from the row's context menu, and the loop pumps the list for up to 5
        // seconds until its backing list is empty.
        AppHost.chooseFromContextMenu(row(list), R.id.delete);
        for (long end = System.currentTimeMillis() + 5000; !list.scheduledMeetings.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(list, 200);
        }
        // The visible empty view shows that the screen itself reacted to the deletion, not just
        // the data behind it.
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    /** Bob logs in and opens the Meetings tab; returns once its buttons show. */
    private Activity meetingsTab() throws Exception {
        // The account is logged in and the terms accepted before MainActivity is built, and the
        // TabId extra opens it on the Meetings tab.
        running.host.logInAndRegister("5550001002", "Bob2pass");
        running.host.acceptTerms();
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("TabId", Tab.MEETINGS)).setup().get();
        // The tab's buttons may not exist right after setup, so the loop pumps in 200 ms rounds
        // until the join button is found or 5 seconds pass; home is returned either way.
        for (long end = System.currentTimeMillis() + 5000;
                home.findViewById(R.id.join_meeting_button) == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(home, 200);
        }
        return home;
    }

    /** The user presses the button (Schedule, or Edit on a meeting's menu); the screen shows once bound. */
    private ScheduleMeetingActivity scheduleScreen(Activity from, View button) throws Exception {
        // The path is chosen by the view's ID: the Schedule button is clicked directly, and any
        // other view is treated as a meeting row and edited through its context menu.
        if (button.getId() == R.id.schedule_meeting_button) {
            button.performClick();
        } else {
            AppHost.chooseFromContextMenu(button, R.id.edit);
        }
        // The schedule screen is built from the intent the source activity started within 3
        // seconds, then pumped until topicCell is set.
        ScheduleMeetingActivity schedule = Robolectric.buildActivity(ScheduleMeetingActivity.class,
                running.host.nextStarted(from, 3000)).setup().get();
        for (long end = System.currentTimeMillis() + 5000; schedule.topicCell == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(schedule, 200);
        }
        return schedule;
    }

    /** The user presses Schedule (or Update); once saved the screen closes and offers the invite. */
    private Intent save(ScheduleMeetingActivity schedule) throws Exception {
        // Saving finishes the screen asynchronously, so the loop settles the host and sleeps 100
        // ms at a time, for up to 10 seconds, until the screen is finishing.
        schedule.findViewById(R.id.schedule_button).performClick();
        for (long end = System.currentTimeMillis() + 10000; !schedule.isFinishing() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        assertTrue(schedule.isFinishing());
        // The schedule screen's next started activity must be a chooser intent, and its extras
        // carry the invite share targets.
        Intent chooser = Shadows.shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** The user presses View Scheduled Meetings on the Meetings tab. */
    private ScheduledMeetingsListActivity scheduledList(Activity home) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab ignores quicker taps
        home.findViewById(R.id.scheduled_meetings_button).performClick();
        // The list is built from the intent the home screen started within 10 seconds of the tap.
        return Robolectric.buildActivity(ScheduledMeetingsListActivity.class,
                running.host.nextStarted(home, 10000)).setup().get();
    }

    /** The first meeting's row of the list (below its date), scrolled to. */
    private View row(ScheduledMeetingsListActivity list) throws Exception {
        // Position 0 holds the date header, so the first meeting is at position 1. Scrolling and a
        // 500 ms pump lay that row out, because findViewByPosition returns null for positions not
        // laid out.
        list.recyclerView.scrollToPosition(1);
        running.host.nextStarted(list, 500);
        return list.recyclerView.getLayoutManager().findViewByPosition(1);
    }

    /** Bob logs in and presses Join on the Meetings tab. */
    private Activity openJoinScreen() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        running.host.acceptTerms();
        // Builds the main screen on the Meetings tab and hands it to joinScreenFrom, which does
        // all the waiting.
        return joinScreenFrom(Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("TabId", Tab.MEETINGS)).setup().get());
    }

    /** The user presses Join on the meetings page of this screen; the join screen shows once bound. */
    private Activity joinScreenFrom(Activity home) throws Exception {
        // The join button may not exist right after setup, so the screen is pumped for up to 5
        // seconds before the button is looked up and clicked.
        for (long end = System.currentTimeMillis() + 5000;
                home.findViewById(R.id.join_meeting_button) == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(home, 200);
        }
        home.findViewById(R.id.join_meeting_button).performClick();
        // nextStarted gives the intent the click launched, and building JoinMeetingActivity from
        // it stands in for the system starting that screen.
        Activity join = Robolectric.buildActivity(JoinMeetingActivity.class, running.host.nextStarted(home, 3000)).setup().get();
        EditText name = join.findViewById(R.id.participant_name_entry);
        // The name field starts empty and is filled in later, so the loop waits up to 5 seconds
        // for it. An empty name after that is left for later checks to catch.
        for (long end = System.currentTimeMillis() + 5000; name.length() == 0 && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(join, 200);
        }
        return join;
    }

    /** The user types the meeting ID and presses Join; the screen closes once joined. */
    private void joinMeeting(Activity join, String id) throws Exception {
        ((EditText) join.findViewById(R.id.meeting_id_entry)).setText(id);
        // The failure message includes the name the screen holds, because that shows the state the
        // disabled button was in.
        View joinButton = join.findViewById(R.id.join_meeting_button);
        assertTrue("joinable under the name '" + ((EditText) join.findViewById(R.id.participant_name_entry)).getText() + "'",
                joinButton.isEnabled());
        joinButton.performClick();
        // Joining closes the screen, so isFinishing is the signal; the loop pumps for up to 10
        // seconds, and the assertion below reports a timeout.
        for (long end = System.currentTimeMillis() + 10000; !join.isFinishing() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(join, 200);
        }
        assertTrue(join.isFinishing());
    }

    /**
     * Create followed by Start meeting starts a meeting at once, and its number must be the Id the
     * server stored in the account's collaboration meeting object.
     */
    @Test
    public void createStartsAnInstantMeetingUnderTheProvidersNewMeetingId() throws Exception {
        InviteMeetingParticipantsActivity create = startInstantMeeting();
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        assertEquals(MeetingStatus.MEETING_STATUS_INMEETING, sdk.getMeetingStatus());
        assertEquals(((Map<?, ?>) running.server.serviceData("5550001002").get("Msph_Subscriber_CollaborationMeeting")).get("Id"),
                sdk.getCurrentRtcMeetingNumber());
        // The create screen finishes once the meeting is running.
        assertTrue(create.isFinishing());
        assertEquals("Bob Test", sdk.getMyDisplayName());
    }

    /**
     * A browsable VIEW intent for a meeting link must resolve to JoinMeetingActivity, and the
     * screen opened with that intent shows the ID taken from the link's path.
     */
    @Test
    public void meetingLinkTappedInAnotherAppOpensTheJoinScreenOnItsMeeting() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        running.host.acceptTerms();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://127.0.0.1:8480/j/4455667788?pwd=x1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no activity matches; the ternary turns that into a
        // null name, so the assertion fails as a mismatch instead of a NullPointerException.
        android.content.pm.ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(JoinMeetingActivity.class.getName(), app == null ? null : app.activityInfo.name);
        Activity join = Robolectric.buildActivity(JoinMeetingActivity.class, link).setup().get();
        // Only the digits after /j/ are displayed, without the pwd query.
        assertEquals("4455667788", ((TextView) join.findViewById(R.id.meeting_id_display)).getText().toString());
    }

    /**
     * In a running meeting, tapping a phone contact on the invite screen's contacts page dials
     * that number out. Cancel stops the dial-out, and an empty number disables Dial.
     */
    @Test
    public void phoneIsDialledOutFromTheMeetingAndTheDialOutIsCancelled() throws Exception {
        // startInstantMeeting leaves the home field set, and this test presses Create on that
        // screen again below.
        startInstantMeeting();
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        // A contact the phone keeps.
        java.util.ArrayList<android.content.ContentProviderOperation> phoneContact = new java.util.ArrayList<>();
        // The raw contact is inserted first so that the phone data row can point at it through a
        // back reference to operation 0.
        phoneContact.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI)
                .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, "bob@example.com")
                .withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, "com.example").build());
        phoneContact.add(android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, "5550007654").build());
        // Both inserts go through one applyBatch, which resolves the back reference to the raw
        // contact created in the same batch.
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, phoneContact);
        // In the meeting, Create invites to it; its contacts page dials the contact tapped out.
        home.findViewById(R.id.create_meeting_button).performClick();
        // Create pressed again during the meeting opens the invite screen, built from the intent
        // home started within 3 seconds.
        InviteMeetingParticipantsActivity invite = Robolectric.buildActivity(InviteMeetingParticipantsActivity.class,
                running.host.nextStarted(home, 3000)).setup().get();
        // The conditions are checked in order, so the fragment's fields are read only once it
        // exists. The loop waits up to 10 seconds for the fragment to know it is in a meeting and
        // to have rows.
        for (long end = System.currentTimeMillis() + 10000; (invite.contactsFragment == null || !invite.contactsFragment.inMeeting
                || invite.contactsFragment.adapter == null || invite.contactsFragment.adapter.isEmpty()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(invite, 200);
        }
        android.widget.ListView contacts = invite.contactsFragment.getListView();
        // The contact inserted above is expected at position 0, and clicking it starts the
        // dial-out screen.
        contacts.performItemClick(null, 0, 0);
        Activity dialOut = Robolectric.buildActivity(DialOutActivity.class, running.host.nextStarted(invite, 3000)).setup().get();
        // A 500 ms pump lets the dial-out start before the SDK and the status text are read.
        running.host.nextStarted(dialOut, 500);
        TextView status = dialOut.findViewById(R.id.status_text);
        assertTrue(sdk.isDialOutInProgress());
        // replaceAll removes every non-digit, so any formatting the field adds to the number does
        // not affect the comparison.
        assertEquals("5550007654", ((EditText) dialOut.findViewById(R.id.number_field)).getText().toString().replaceAll("[^0-9]", ""));
        assertEquals(dialOut.getString(R.string.meeting_dial_out_in_progress), status.getText().toString());
        dialOut.findViewById(R.id.cancel_button).performClick();
        // Cancelling updates the SDK and the status text, so the screen is pumped before either is
        // read.
        running.host.nextStarted(dialOut, 500);
        assertFalse(sdk.isDialOutInProgress());
        assertEquals(dialOut.getString(R.string.meeting_dial_out_cancelled), status.getText().toString());
        View dial = dialOut.findViewById(R.id.dial_out_button);
        assertEquals(View.VISIBLE, dial.getVisibility());
        ((EditText) dialOut.findViewById(R.id.number_field)).setText("");
        assertFalse("no number, no dial-out", dial.isEnabled());
    }

    /** Bob presses Create on the Meetings tab, then Start meeting with nobody invited; the meeting starts. */
    private InviteMeetingParticipantsActivity startInstantMeeting() throws Exception {
        // The create screen is opened first, then the invite button is pressed with nobody
        // selected.
        InviteMeetingParticipantsActivity create = openCreateScreen();
        create.findViewById(R.id.inviteButton).performClick();
        MeetingService sdk = ZoomSDK.getInstance().getMeetingService();
        // Pumps the create screen for up to 10 seconds until the SDK reports in-meeting; callers
        // assert the status themselves.
        for (long end = System.currentTimeMillis() + 10000;
                sdk.getMeetingStatus() != MeetingStatus.MEETING_STATUS_INMEETING && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(create, 200);
        }
        return create;
    }

    /** Bob logs in and presses Create on the Meetings tab; the screen shows once the provider gave the meeting ID. */
    private InviteMeetingParticipantsActivity openCreateScreen() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        running.host.acceptTerms();
        // home is stored in the field so a test can press Create again on the same screen later.
        home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("TabId", Tab.MEETINGS)).setup().get();
        // The create button must both exist and be shown before it is clicked; the null check
        // comes first so isShown is only called on a found view.
        for (long end = System.currentTimeMillis() + 5000; (home.findViewById(R.id.create_meeting_button) == null
                || !home.findViewById(R.id.create_meeting_button).isShown()) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(home, 200);
        }
        home.findViewById(R.id.create_meeting_button).performClick();
        InviteMeetingParticipantsActivity create = Robolectric.buildActivity(InviteMeetingParticipantsActivity.class,
                running.host.nextStarted(home, 3000)).setup().get();
        // meetingId stays null until the server's new meeting ID reaches the screen. The loop
        // allows 10 seconds and returns the screen either way.
        for (long end = System.currentTimeMillis() + 10000; create.meetingId == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(create, 200);
        }
        return create;
    }
}
