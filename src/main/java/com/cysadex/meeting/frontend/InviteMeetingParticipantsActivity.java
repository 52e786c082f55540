package com.cysadex.meeting.frontend;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.BuildersKt;

import org.koin.java.KoinJavaComponent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.im.frontend.IMViewParticipantsActivity;

import java.util.ArrayList;
import java.util.Set;

import max.AccountTypes;
import max.ActionReceiver;
import max.AnalyticsTracker;
import max.AppServiceBindingActivity;
import max.CallbackListener;
import max.CommonUtils;
import max.ContactDetails;
import max.ContactDetailsLauncher;
import max.Controller;
import max.GroupChatManager;
import max.GroupContactActions;
import max.ImHelper;
import max.ImLogoutReceiver;
import max.ImRecipient;
import max.InviteClickListener;
import max.InviteTabSelectedListener;
import max.KeyboardUtils;
import max.MeetingContactsFragment;
import max.MeetingController;
import max.MeetingErrorType;
import max.MeetingIdReceivedRunnable;
import max.MeetingInterfaceSslPinningChecker;
import max.MeetingInviteHelper;
import max.MeetingInviteesFragment;
import max.MeetingPagerAdapter;
import max.ParticipantActionListener;
import max.PhoneNumberFormatter;
import max.ServiceBinderInterface;
import max.SslErrorHandler;
import max.TaggedLogger;
import max.Toaster;

import us.zoom.sdk.MeetingStatus;

/**
 * Activity which lets you choose who to invite to a meeting. The new meeting  which can
 * have participants invited to it if special intent extra keys are specified.
 */

public class InviteMeetingParticipantsActivity extends AppServiceBindingActivity
implements
ParticipantActionListener, CallbackListener
{
    public static final TaggedLogger LOG = new TaggedLogger(InviteMeetingParticipantsActivity.class);

    /**
     * The participants in the meeting.
     */
    public ArrayList<ImRecipient> recipients;

    /**
     * True if the user is inviting contacts to a meeting they are already in.
     */
    public boolean inMeeting;

    /**
     * The ID of the Meeting involved.
     */
    public String meetingId;

    /**
     * Used to detect if the user has logged out of the system and thus needs to
     * exit this activity.
     */
    public ImLogoutReceiver imLogoutReceiver;

    //State about the activity saved across instances
    public String savedMeetingId;
    /**
     * Only read when savedMeetingId is non-null and the service reports no ongoing meeting.
     */
    public boolean restoredInMeeting;
    public Bundle savedState;

    //Important view components which we need references to
    public MaxToolbar toolbar;
    public Button inviteButton;
    public TabLayout tabLayout;
    public MeetingInviteViewPager viewPager;

    public MeetingPagerAdapter pagerAdapter;
    public MeetingInviteesFragment inviteesFragment;
    public MeetingContactsFragment contactsFragment;

    //A reference to the interface to manage the Meeting
    public MeetingController meetingInterface;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. inviteParticipants does
     * nothing while it is null.
     */
    public MeetingInviteHelper meetingConnection;

    public InviteMeetingParticipantsActivity()
    {
        PhoneNumberFormatter phoneNumberFormatter = KoinJavaComponent.get(PhoneNumberFormatter.class);
    }

    /**
     * A meeting has ended whilst this activity is running.
     */
    public final ActionReceiver meetingStateReceiver = new ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE")
    {
        @Override
        public void onReceive(Context aContext, Intent aIntent)
        {
            MeetingStatus meetingState = (MeetingStatus) aIntent.getSerializableExtra("meeting state");
            // Only a meeting the user is already in closes this screen. An idle state while a new
            // meeting is being scheduled is ignored.
            if (inMeeting && MeetingStatus.MEETING_STATUS_IDLE == meetingState)
            {
                LOG.info("Finishing activity since meeting has ended onReceive");
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        //Save off any state which persists between activity instances
        savedState = aSavedInstanceState;

        // The analytics event is sent only for the MeetingInvite action, not for other ways of
        // opening this screen.
        if ("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.intent.action.MeetingInvite".equals(getIntent().getAction()))
        {
            KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParam("Adding Participant to Meeting",
                                                                                                         "From",
                                                                                                         "Accession Meeting Client");
        }

        // The restored ID and in-meeting flag are only applied in onServiceConnected. Until then
        // inMeeting and meetingId keep their defaults.
        if (savedState != null)
        {
            savedMeetingId = savedState.getString("meetingId");
            restoredInMeeting = savedState.getBoolean("inMeeting");
        }

        super.onCreate(savedState);

        //Set the GUI
        setContentView(R.layout.activity_invite_meeting_participants);
        toolbar = findViewById(R.id.activity_create_meeting_toolbar);
        toolbar.setUpToolbar(this, R.string.create_meeting, MaxToolbar.NavigationButton.BACK, false);
        inviteButton = findViewById(R.id.inviteButton);
        inviteButton.setOnClickListener(new InviteClickListener(this));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Does nothing on first creation, because meetingInterface stays null until the service
        // connects. It is called again in onResume and onServiceConnected.
        updateTitleAndButton();

        // Unregistered in onDestroy together with meetingStateReceiver.
        imLogoutReceiver = new ImLogoutReceiver(this);
        imLogoutReceiver.register();

        meetingStateReceiver.register(this);
    }

    @Override
    public void onComplete(MeetingErrorType errorType)
    {
        LOG.errorAll("Failed to get Meeting ID ", errorType);
        new Toaster(this).showToastById(R.string.unable_to_create_meeting);
        // Any failure to obtain a meeting closes the screen. finish also clears meetingId.
        finish();
    }

    @Override
    public void onDestroy()
    {
        if (imLogoutReceiver != null)
        {
            imLogoutReceiver.unregister();
        }
        meetingStateReceiver.unregister(this);
        super.onDestroy();
    }

    /**
     * Launch the GC contact details page for this participant.
     *
     * @param participant The participant whose detail page we want to view.
     */
    @Override
    public void onViewContactPressed(ImRecipient participant)
    {
        LOG.logUserAll("view contact pressed: ", participant);

        // Numeric-ID participants open the group contact details page. Others are treated as
        // chatrooms or plain addresses below.
        if (participant.isNumericId())
        {
            new GroupContactActions(this).viewGroupContact(participant.getContactId(), true);
        }
        else
        {
            String number = participant.getRawAddress();
            if (GroupChatManager.isChatroomJid(number))
            {
                // The "number" is actually a conversation id
                startActivity(new Intent(this, IMViewParticipantsActivity.class)
                              .putExtra("conversation id", number)
                              .putExtra("read only", true));
            }
            else
            {
                ContactDetails contact = new ContactDetails(participant.getDisplayNameOrDefault(),
                                                                           number,
                                                                           participant.getContactId());
                // It needs to be possible to add this contact to the current meeting, the result of
                // that should return back to this class, we should not allow creating a new group
                // and the parent UI as known by the activity callback is this class.
                ContactDetailsLauncher.launch(this, contact, true, false, false);
            }
        }
    }

    /**
     * Clears the cached meeting ID before the activity finishes.
     */
    @Override
    public void finish()
    {
        // Clear the cached meeting ID.
        meetingId = null;
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from any child activity closes this screen whatever the request code.
        // DialOutActivity returns it when the meeting has ended.
        if (RESULT_FIRST_USER == resultCode)
        {
            LOG.info("Finishing activity since meeting has ended onActivityResult");
            finish();
        }
        else if (101 == requestCode && RESULT_OK == resultCode)
        {
            recipients = data.getParcelableArrayListExtra("recipients");

            if (inviteesFragment != null)
            {
                // Update the fragment with the new set of recipients
                inviteesFragment.setRecipients(recipients);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        LOG.logUser("Clicked 'Back'");

        // The confirmation dialog is only shown while a new meeting is being set up. Confirming
        // cancels it, and dismissing the dialog keeps the screen open.
        if (!inMeeting)
        {
            // If the user is not in a meeting, then we need to destroy the
            // scheduled meeting. The user will need to create the meeting again
            // from the home screen if they wish to do so.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.meeting_warn_user_destroy_meeting_title);
            builder.setMessage(R.string.meeting_warn_user_destroy_meeting_body);
            builder.setPositiveButton(R.string.meeting_warn_user_destroy_meeting_positive_button,
                                                this::onCancelMeetingConfirmed);
            builder.create().show();
        }
        else
        {
            // If the user is in a meeting anyway, then make sure the keyboard
            // is hidden before going back. The user is in a meeting so should
            // be able to join the meeting again from the meeting bar.
            KeyboardUtils.hideKeyboard(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateTitleAndButton();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // These keys must match the ones read in onCreate and onServiceConnected: meetingId,
        // inMeeting, tabIndex and meetingInvitees.
        savedInstanceState.putString("meetingId", meetingId);
        savedInstanceState.putBoolean("inMeeting", inMeeting);
        savedInstanceState.putInt("tabIndex", viewPager.getCurrentItem());
        if (inviteesFragment != null)
        {
            // putParcelableArrayList needs an ArrayList, so the invitees are copied into one.
            savedInstanceState.putParcelableArrayList("meetingInvitees", new ArrayList<>(inviteesFragment.getRecipients()));
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        super.onServiceConnected(className, service);

        ServiceBinderInterface binder = (ServiceBinderInterface)service;
        meetingInterface = binder.getMeetingController();
        meetingConnection = new MeetingInviteHelper(this, binder);

        // Without an available meeting, only contact browsing is offered (see the else branch).
        if (meetingConnection.isMeetingAvailable())
        {
            //Determine if IM is enabled
            boolean imEnabled = KoinJavaComponent.get(ImHelper.class).isImEnabled();

            //Find the list of invitees for the new activity (assumed blank if the activity was not launched with any)
            ArrayList<ImRecipient> invitees = recipients;
            // Invitees are taken in this order: a list already returned by the chooser, then saved
            // state, then the launch intent. Stored IM recipients are the last fallback, and only
            // when IM is enabled. An empty list is kept; only null falls through to the next
            // source.
            if (invitees == null)
            {
                if (savedState != null)
                {
                    invitees = savedState.getParcelableArrayList("meetingInvitees");
                }
                if (invitees == null)
                {
                    invitees = getIntent().getParcelableArrayListExtra("meeting invitees");
                }
            }
            if (invitees == null && imEnabled)
            {
                invitees = KoinJavaComponent.get(ImHelper.class).loadRecipients("meetingInvitees");
            }

            //Populate the meeting setup pages
            if (pagerAdapter == null)
            {
                pagerAdapter = new MeetingPagerAdapter(this.getSupportFragmentManager(), this);

                inviteesFragment = new MeetingInviteesFragment();
                inviteesFragment.setRecipients(invitees);

                //Add the fragments to the pager adapter to include into the tabs
                pagerAdapter.addFragment(inviteesFragment);
                pagerAdapter.addFragment(new MeetingContactsFragment());

                //Set the pages in the view pager
                viewPager.setAdapter(pagerAdapter);
                //Set the tabs to be the same as pages in the view pager
                tabLayout.setupWithViewPager(viewPager);

                // Find the currently active fragments and store them in local variables
                inviteesFragment = (MeetingInviteesFragment) pagerAdapter.getItem(0);
                contactsFragment = (MeetingContactsFragment) pagerAdapter.getItem(1);

                // Set listener for tab selection so we can hide the keyboard when
                // a new tab is selected
                InviteTabSelectedListener tabSelectedListener = new InviteTabSelectedListener(this);
                tabLayout.addOnTabSelectedListener(tabSelectedListener);
            }

            //Decide which tab to show
            LOG.info("Checking which tab to display");
            // Tab index 0 is invitees and 1 is contacts, following the addFragment order above.
            if (!imEnabled)
            {
                // If IM is not enabled, then we'll be showing the contacts page. (The invitees page
                // will be hidden.)
                viewPager.setCurrentItem(1);
            }
            else if (savedState != null)
            {
                // Restore the tab in which the user had previously been viewing.
                viewPager.setCurrentItem(savedState.getInt("tabIndex"));
            }
            else
            {
                // Work out which tab to go to based on what the intent tells us.
                int meetingInviteTab = getIntent().getIntExtra("meeting invite tab", 1);
                viewPager.setCurrentItem((meetingInviteTab == 1) ? 0
                                                                 : 1);
            }
        }
        else
        {
            // We can't launch a meeting.
            //
            // We'll still show the contact picker to let the user browse (and maybe eventually
            // initiate a normal two-way call), but there isn't much point in showing them the list
            // of invitees (since they'll be inviting people to a meeting that doesn't exist.
            pagerAdapter = new MeetingPagerAdapter(this.getSupportFragmentManager(), this);

            // In this branch the first page is a contacts page, and enableInviteButton configures
            // this one.
            contactsFragment = new MeetingContactsFragment();
            MeetingContactsFragment secondFragment = new MeetingContactsFragment();

            //Add the fragments to the pager adapter to include into the tabs
            pagerAdapter.addFragment(contactsFragment);
            pagerAdapter.addFragment(secondFragment);

            //Set the pages in the view pager
            viewPager.setAdapter(pagerAdapter);
            //Set the tabs to be the same as pages in the view pager
            tabLayout.setupWithViewPager(viewPager);

            KeyboardUtils.hideKeyboard(this); // Hide the soft keyboard
            // ALWAYS_HIDDEN keeps the soft keyboard hidden when the window regains focus later,
            // not just at this point.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            //Makes the view pager non-swipe-able as meeting invitees cannot be looked at if meeting id is not valid.
            viewPager.setPagingEnabled(false);

            // Remove the invitees tab, reselecting the first remaining tab if it was selected
            tabLayout.removeTabAt(0);
        }

        if (meetingInterface != null)
        {
            // When the user is already in a meeting, its ID comes from the interface and any saved
            // ID is ignored.
            if (meetingInterface.isInMeeting())
            {
                LOG.info("User has chosen to invite contacts to ongoing meeting.");
                inMeeting = true;
                meetingId = meetingInterface.getMeetingId();
                if (meetingId == null)
                {
                    // The user is not in a meeting, but the meeting processor thinks they are.
                    // Something has gone badly wrong, so complete this activity and bail.
                    LOG.info("Finishing activity since meeting interface has returned null meeting ID");
                    finish();
                }
            }
            else
            {
                // With no ongoing meeting, a saved ID resumes the previously scheduled meeting
                // instead of scheduling another.
                if (savedMeetingId != null)
                {
                    // Get the previously created meeting, but only if we were in a meeting.
                    LOG.info("Restoring activity after previously being unexpectedly ended.");
                    inMeeting = restoredInMeeting;
                    meetingId = savedMeetingId;
                    // Only a restored in-meeting state is checked against the service. A restored
                    // scheduled meeting is reused as it is.
                    if (inMeeting && !meetingInterface.isMeetingActive(meetingId))
                    {
                        // The meeting was left whilst we didn't exist, so complete this activity
                        // and bail.
                        LOG.info("Finishing activity since meeting has ended onServiceConnected");
                        finish();
                    }
                }
                else
                {
                    LOG.info("Scheduling a new meeting.");
                    // The result comes back through this activity's CallbackListener methods.
                    // onError stores the meeting ID it receives, and onComplete reports a failure
                    // and finishes. Until then meetingId stays null.
                    meetingInterface.scheduleMeeting(this);
                }
            }
        }
        else
        {
            LOG.errorAll("No meeting interface on ", service);
            // Without a meeting interface the screen reports an unknown error and closes.
            onComplete(MeetingErrorType.UNKNOWN);
        }

        // Update the title, to correctly reflect whether the user is in a meeting now.
        updateTitleAndButton();

        // The meeting ID may already be known, in which case we can enable the
        // button early, if we haven't already.
        if (meetingId != null)
        {
            inviteButton.setEnabled(true);
        }

        LOG.infoAll("Got meeting ID:", meetingId);
        // Must run after meetingId is settled above. It does nothing while the ID or the contacts
        // page is missing.
        enableInviteButton();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Don't cache the meeting interface or meeting ID now we're not bound to
        // the meeting service - if we bind again then we should get all this info again anyway
        meetingInterface = null;
        meetingId = null;
        meetingConnection = null;

        super.onServiceDisconnected(name);
    }

    @Override
    public void onError(String meetingId)
    {
        LOG.infoAll("Meeting ID is: ", meetingId);
        // runOnUiThread runs the UI update at once on the UI thread, or posts it there when called
        // from another thread.
        this.meetingId = meetingId;
        runOnUiThread(new MeetingIdReceivedRunnable(this));
    }

    /**
     * User confirmed "OK" on the destroy meeting confirmation dialog box.
     *
     * @param dialog The dialog.
     * @param which  Which option on the dialog was chosen.
     */
    public void onCancelMeetingConfirmed(DialogInterface dialog, int which)
    {
        LOG.logUserAll("Cancel meeting ", meetingId, " with processor ", meetingInterface);

        if (meetingInterface != null)
        {
            // The meeting is cancelled only while the service is bound. The invitees are cleared
            // either way.
            meetingInterface.cancelMeeting(meetingId);
        }

        // The users invitees are now forgotten
        if (inviteesFragment != null)
        {
            inviteesFragment.getRecipients().clear();
        }

        // Calls the superclass directly, because this class's onBackPressed would show the
        // confirmation dialog again.
        super.onBackPressed();
    }

    /**
     * Not expected to be called on this activity; only logs an error.
     *
     * @param addressOrNumber The phone number or IM address we want to add as an
     *                        invitee.
     */
    @Override
    public void onAddContactPressed(String addressOrNumber)
    {
        LOG.error("onAddContactPressed should never get called");
    }

    /**
     * Enables the invite button if the meeting id has been correctly populated.
     */
    public void enableInviteButton()
    {
        // Needs both the contacts page and a meeting ID, so it is called again whenever either
        // becomes available.
        if (contactsFragment != null && meetingId != null)
        {
            CommonUtils.logConcatThree("Meeting is created with ID ", meetingId, ", enabling buttons", MeetingContactsFragment.LOG);
            boolean inMeetingToUse = inMeeting;
            contactsFragment.meetingId = meetingId;
            contactsFragment.inMeeting = inMeetingToUse;
            contactsFragment.meetingReady = true;
            // Results loaded before the meeting ID was known are rebuilt so they can use it.
            if (contactsFragment.adapter != null)
            {
                // Cause the contacts fragment to re-populate the adapter as
                // it may already contain some results which it would not have
                // been able to handle properly without knowing the meeting ID
                contactsFragment.repopulate(inMeetingToUse);
            }
        }
    }

    /**
     * Updates the invite button text with the correct value, unless we are in a
     * meeting.
     *
     * @param recipientsSize The number of recipients the user will invite.
     */
    public void updateInviteButtonText(int recipientsSize)
    {
        // Does nothing until the service is bound and the button has been inflated.
        if (meetingInterface != null && inviteButton != null)
        {
            int id;

            if (inMeeting)
            {

                if (recipientsSize > 0)
                {
                    id = R.string.invite_to_meeting;
                }
                else
                {
                    id = R.string.return_to_meeting;
                }
            }
            else
            {
                if (recipientsSize > 0)
                {
                    id = R.string.invite_and_start_meeting;
                }
                else
                {
                    id = R.string.start_meeting;
                }
            }

            // The count is passed as a format argument. Strings without a placeholder ignore it,
            // so the same call suits all four texts.
            String buttonText = getString(id, recipientsSize);
            inviteButton.setText(buttonText);
        }
    }

    /**
     * Invite the given set of recipients to the meeting.
     *
     * @param recipients The recipients to invite.
     */
    public void inviteParticipants(Set<ImRecipient> recipients)
    {
        // Ignored while an earlier invite is still in progress or the service is unbound, which
        // prevents the invite from being sent twice.
        if (meetingConnection != null && !meetingConnection.isInviteInProgress())
        {
            CommonUtils.newStringBuilder("Got meeting ID: ").append(meetingId).append(", recipients: ").append(recipients).append(", in meeting: ").append(inMeeting).toString();

            MeetingInviteHelper conn = meetingConnection;

            Controller callbacks = new Controller()
            {
                @Override
                public void onStart()
                {
                    // This path only logs. No invite is sent and the screen stays open.
                    LOG.error("Not starting meeting as the connection can not be verified as secure");
                    conn.inviteInProgress = false;
                }

                @Override
                public void onStop()
                {
                    // If the user was previously in a meeting then we start it
                    // immediately, otherwise we need to display "Starting Meeting..."
                    // text to prevent the user from pressing the button again if it
                    // already in the process of starting a meeting
                    if (!inMeeting)
                    {
                        inviteButton.setText(getString(R.string.starting_meeting));
                        inviteButton.setEnabled(false);
                    }

                    // Order matters here: the invite is sent, then the pending invitees and the
                    // stored "meetingInvitees" are dropped so a later launch does not reload them,
                    // then the screen finishes.
                    meetingInterface.invite(meetingId, new ArrayList<>(recipients));

                    if (inviteesFragment != null)
                    {
                        inviteesFragment.getRecipients().clear();
                    }

                    AccountTypes.remove("meetingInvitees");
                    finish();
                }
            };

            // Verify the connection is secure before going ahead with the invite.
            MeetingInterfaceSslPinningChecker checker = KoinJavaComponent.get(MeetingInterfaceSslPinningChecker.class);
            SslErrorHandler continuation = new SslErrorHandler(conn, callbacks);
            // The invite callbacks run only through this continuation, after the secure-connection
            // check.
            conn.inviteInProgress = true;
            checker.launchSslCheck(continuation);
        }
    }

    /**
     * Sets the invite button text from the invitee count and the toolbar title from inMeeting.
     * Does nothing before the service is bound.
     */
    public final void updateTitleAndButton()
    {
        if (meetingInterface != null)
        {
            if (inviteesFragment != null)
            {
                updateInviteButtonText(inviteesFragment.getRecipients().size());
            }
            else
            {
                updateInviteButtonText(0);
            }

            if (inMeeting)
            {
                toolbar.setTitle(R.string.invite_to_current_meeting);
            }
            else
            {
                toolbar.setTitle(R.string.create_meeting_activity_title);
            }
        }
    }
}
