package max;

import org.koin.java.KoinJavaComponent;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.CopyToClipboardActivity;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;
import com.cysadex.pjsip.PJSUA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper class that handles sharing the meeting.
 */
public class MeetingInviteHelper {

    public static final TaggedLogger LOG = new TaggedLogger(MeetingInviteHelper.class);

    public final Activity activity;
    public final Toaster toaster;
    public final TelephonyManager telephonyManager;

    public final ServiceBinderInterface sessionService;
    public final AccountInterface scheduledMeeting;

    public final BrandingUtils meetingConfig = KoinJavaComponent.get(BrandingUtils.class);
    public final CosFeatureGate sessionState = KoinJavaComponent.get(CosFeatureGate.class);

    /**
     * The account is read once here, so a later account change is not seen by this helper;
     * getDisplayName copes with it being null.
     */
    public MeetingInviteHelper(Activity activity, ServiceBinderInterface sessionService) {
        this.activity = activity;
        this.toaster = new Toaster(activity);
        this.telephonyManager = (TelephonyManager)
                activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.sessionService = sessionService;
        this.scheduledMeeting = sessionService.getAccountInterface();
    }

    /** Set while an invite from the invite screen waits for its secure-connection check. */
    public boolean inviteInProgress;

    /** A meeting can be set up only while the engine hands out a meeting controller. */
    public boolean isMeetingAvailable() {
        return sessionService.getMeetingController() != null;
    }

    public boolean isInviteInProgress() {
        return inviteInProgress;
    }

    /**
     * Chat needs both flags: the class-of-service permission and IM being enabled.
     */
    public boolean canChat() {
        return sessionState.isCellularOnlyAllowed();
    }

    /**
     * Invite a participant to the meeting
     */
    public void inviteParticipant(final String displayName,
                                  final String imAddress,
                                  final String source) {
        final MeetingController controller = sessionService.getMeetingController();

        // Each check shows its own dialog or toast before returning true, and || stops at the
        // first failure, so the user sees at most one of them. The order sets which message wins.
        if (checkInCall() || checkMeetingLocked() || checkChatConnection()) {
            return;
        }

        // Can network connectivity be confirmed?
        // 'Invite' and 'Create' can result in 'user created meeting' for Analytics purposes
        if (controller == null ||
                !KoinJavaComponent.get(NetworkRepository.class).isConnected()) {
            // A missing controller and no network share one error, and both stop the invite before
            // any analytics are sent.
            MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(activity);
            return;
        }

        // We make an exception if it's a chatroom - first check if we've left the chatroom, then
        // we do checks to convert it to an invite
        if (!GroupChatManager.isChatroomJid(imAddress) ||
                !GroupChatManager.isInRoom(activity, imAddress)) {
            // If this is a chatroom, we have left the chatroom we are trying to invite them to,
            // so display a dialog to tell the user that the chatroom isn't there.
            if (GroupChatManager.isChatroomJid(imAddress)) {
                // The chatroom is no longer active, so skip the IM-address and presence checks; no
                // invite is possible.
                final AlertDialog left = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.meeting_left_group_chat_dialog_title))
                        .setMessage(activity.getString(R.string.meeting_left_group_chat_dialog_body))
                        .setOnCancelListener(ShareMeetingCancelListener.INSTANCE)
                        .setPositiveButton(R.string.global_Continue, (dialog, which) -> dialog.cancel())
                        .create();
                left.show();
                return;
            }

            // If this contact has no IM address, then show an error dialog as we can't chat with
            // them
            if (TextUtil.isEmpty(imAddress)) {
                // There is no IM address, so there is no one to send the chat invite to.
                final AlertDialog noIm = new AlertDialog.Builder(activity)
                        .setTitle(R.string.meeting_no_im_address_title)
                        .setMessage(activity.getString(R.string.meeting_no_im_address_body,
                                meetingConfig.getChatServiceName()))
                        .setOnCancelListener((dialog) -> dialog.cancel())
                        .setPositiveButton(R.string.global_Continue, (dialog, which) -> dialog.cancel())
                        .create();
                noIm.show();
                return;
            }

            // If the user is offline, then show an error dialog as we can't chat with them
            ContactsRepository contactsRepository = KoinJavaComponent.get(ContactsRepository.class);
            PresenceState presence = contactsRepository.getPresence(imAddress);
            // A contact with no presence record counts as offline.
            if (presence == null || !presence.available) {
                final AlertDialog offlineDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.meeting_offline_contact_dialog_title,
                                displayName))
                        .setMessage(activity.getString(R.string.meeting_offline_contact_dialog_body,
                                meetingConfig.getChatServiceName()))
                        .setOnCancelListener(ShareMeetingDismissListener.INSTANCE)
                        .setPositiveButton(R.string.global_Continue, (dialog, which) -> dialog.cancel())
                        .create();
                offlineDialog.show();
            }

            // This repeats the offline test so the invite stops after the dialog. Only a
            // non-chatroom contact who is online gets past this block.
            if (presence == null || !presence.available) {
                return;
            }
        }

        // Whether a meeting is already running decides the event name: an invite into a running
        // meeting counts as adding a participant, otherwise it counts as creating one.
        KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParam(
                controller.isInMeeting() ?
                        "Adding Participant to Meeting" :
                        "User Created new Meeting",
                "From",
                source);

        // A single invitee is passed to the invite screen, which opens on tab 1.
        ArrayList<ImRecipient> invitees = new ArrayList<>();
        invitees.add(ImRecipient.fromJid(displayName, imAddress));
        // Open the invite screen
        openInviteScreen(invitees, 1);
    }

    /**
     * Invite a group contact to the meeting
     */
    public void inviteGroupContact(final long groupContactRowId) {
        // The group contact is looked up before the checks below, so the lookup runs even when a
        // check then stops the invite.
        String displayName = GroupContactManager.getGroupContact(activity, groupContactRowId).name;
        final MeetingController controller = sessionService.getMeetingController();

        // 'Invite' and 'Create' can result in 'user created meeting' for Analytics purposes
        if (checkInCall() ||
                checkMeetingLocked() ||
                checkChatConnection()) {
            return;
        }

        if (controller == null ||
                !KoinJavaComponent.get(NetworkRepository.class).isConnected()) {
            MeetingErrorType.MEETING_PROCESSOR_IS_NULL.showError(activity);
            return;
        }

        KoinJavaComponent.get(AnalyticsTracker.class).sendEventWithParam(
                controller.isInMeeting() ?
                        "Adding Participant to Meeting" :
                        "User Created new Meeting",
                "From",
                "Group Contact");

        // A group contact is identified by its row id in string form, not by a JID.
        ArrayList<ImRecipient> invitees = new ArrayList<>();
        invitees.add(new ImRecipient(displayName,
                String.valueOf(groupContactRowId),
                true,
                false,
                null));
        // Open the invite screen
        openInviteScreen(invitees, 1);
    }

    /**
     * A null list leaves out the invitees extra, and the invite screen opens with nothing
     * preselected.
     */
    public final void openInviteScreen(ArrayList<ImRecipient> selectedContacts, int initialTab) {
        // Start the activity for inviting a participant
        Intent intent = new Intent(activity, InviteMeetingParticipantsActivity.class);
        intent.putExtra("meeting invite tab", initialTab);
        if (selectedContacts != null) {
            intent.putParcelableArrayListExtra("meeting invitees", selectedContacts);
        }

        activity.startActivity(intent);
    }

    /**
     * Trigger chooser to share the scheduled meeting.
     */
    public void shareScheduledMeeting(MeetingInfo meeting, boolean publicUrl) {
        LOG.infoAll("Creating email intent for scheduled meeting: ", meeting.getId());

        String subject = meeting.getTopic();
        String body = buildEmailBody(meeting);
        // The mail intent is the chooser's main target. The calendar and copy entries below are
        // added as extra initial intents.
        Intent intent = Intent.createChooser(createMailIntent(subject, body),
                activity.getString(R.string.scheduled_meetings_context_menu_invite));
        ArrayList<LabeledIntent> labeledIntents = new ArrayList<>();

        // Calendar entries are offered only for a public URL. Each resolving calendar app gets its
        // own explicit-component copy of the insert intent, so each shows up as a separate chooser
        // entry.
        if (publicUrl) {
            PackageManager pm = activity.getPackageManager();
            Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE,
                            meeting.getTopic())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, buildMeetingUrl(meeting.getId(),
                            meeting.getDisplayName()))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                            meeting.getStartTime())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                            meeting.getEndTime())
                    .putExtra(CalendarContract.Events.DESCRIPTION, buildEmailBody(meeting));
            List<ResolveInfo> apps = pm.queryIntentActivities(calendarIntent, 0);
            for (ResolveInfo app : apps) {
                Intent appIntent = new Intent(calendarIntent)
                        .setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                labeledIntents.add(new LabeledIntent(appIntent, app.activityInfo.packageName, app.loadLabel(pm), app.icon));
            }
        }

        // The copy-URL entry is always added, so the initial-intents array is never empty.
        String urlToCopy = buildMeetingUrl(meeting.getId(), meeting.getDisplayName());
        Intent copyIntent = new Intent(activity, CopyToClipboardActivity.class)
                .putExtra("text to copy", urlToCopy);
        labeledIntents.add(new LabeledIntent(copyIntent,
                activity.getPackageName(),
                R.string.meeting_copy_url_intent,
                R.drawable.ic_content_copy_black_24dp));

        // The array is sized to the list, so toArray fills it and returns it without making a new
        // one.
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                labeledIntents.toArray(new LabeledIntent[labeledIntents.size()]));
        activity.startActivity(intent);
    }

    public final String buildEmailBody(MeetingInfo meeting) {
        // The body is built by appending sections in order: greeting, meeting details, meeting
        // URL, then dial-in details if there are any.
        String email = "";
        String hostName = getDisplayName();

        // If we have the user's first name, incorporate that into the email. Otherwise fall back to
        // a default greeting that is not as personalized.
        String phoneNumber = meetingConfig.getPhoneNumber();
        // getDisplayName can still return null if the AccountTypes fallback is null. In that case
        // the unnamed-host greeting is used.
        if (hostName != null) {
            email += activity.getString(R.string.meeting_email_body_scheduled_named_host, hostName,
                    phoneNumber);
        } else {
            email += activity.getString(R.string.meeting_email_body_scheduled_unnamed_host,
                    phoneNumber);
        }

        // A start date and time in the meeting's own time zone is formatted only when isRecorded()
        // is false.
        if (!meeting.isRecorded()) {
            String dateTime = DateTimeUtils
                    .format(activity,
                            TimeZone.getTimeZone(meeting.getTimeZoneId()),
                            meeting.getStartTime(),
                            true);
            email += activity.getString(R.string.meeting_email_body_scheduled_details_not_recurring,
                    meeting.getTopic(),
                    dateTime);
        } else {
            // If meeting is recurring then we don't have a time to work with. Tell the user that
            // and continue on.
            email += activity.getString(R.string.meeting_email_body_scheduled_details_recurring,
                    meeting.getTopic());
        }

        String password = meeting.getPassword();
        // With no password, buildMeetingUrl gets null, so the URL has no "?pwd=" part.
        if (TextUtil.isEmpty(password)) {
            email += activity.getString(R.string.meeting_email_body_url_without_password,
                    buildMeetingUrl(meeting.getId(), null));
        } else {
            email += activity.getString(R.string.meeting_email_body_url_with_password,
                    buildMeetingUrl(meeting.getId(), meeting.getDisplayName()),
                    password);
        }

        // Include the user's phone dial in information, if none provided by branding we won't
        // append the phone part of the email at all.
        String dialInNumbers = getDialInNumbers();
        // The whole phone section is left out when neither dial-in number is set.
        if (!TextUtil.isEmpty(dialInNumbers)) {
            String meetingId = MeetingIdFormatter.format(meeting.getId());
            // The resource is used as a format string, with the dial-in numbers and then the
            // formatted meeting id.
            email += String.format(activity.getString(R.string.meeting_email_body_phone),
                    dialInNumbers,
                    meetingId);
        }

        return email;
    }

    /**
     * Fetches the AMeet dial in numbers from the preferences, falling back to the branded
     * defaults. Any number that is empty is left out.
     *
     * @return The AMeet dial in numbers (joined with a separator if necessary), or an empty
     * string if both numbers are empty.
     */
    public final String getDialInNumbers() {
        // Read the dial in numbers from the preferences
        List<String> dialInNumbers = Arrays.asList(
                meetingConfig.preferences.getString(
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.DialIn1",
                        meetingConfig.resources.getString(R.string.BRAND_AMEET_DIAL_IN_1)),
                meetingConfig.preferences.getString(
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.DialIn2",
                        meetingConfig.resources.getString(R.string.BRAND_AMEET_DIAL_IN_2)));
        // The list always holds exactly two entries, so both indices are safe to read.
        BrandingUtils.LOG.debug("Read dial in numbers from preferences: "
                + dialInNumbers.get(0) + ", " + dialInNumbers.get(1));

        // If the entry has been overwritten with an empty string then strip it
        String dialInString = "";
        String separator = "";
        // The separator is set only after the first non-empty number, so there is never a leading
        // or trailing separator. Example: "111", "" gives "111"; "111", "222" gives "111 <sep>
        // 222".
        for (String number : dialInNumbers) {
            if (!TextUtil.isEmpty((number))) {
                dialInString = dialInString + separator + number;
                separator = " " + activity.getString(R.string.meeting_email_phones_separator) + " ";
            }
        }

        return dialInString;
    }

    public String getDisplayName() {
        String displayName = null;
        if (scheduledMeeting != null) {
            displayName = scheduledMeeting.getDisplayName();
        }
        // The host name from the account is preferred. When it is missing, the fixed account
        // string is used.
        return (displayName != null) ? displayName : AccountTypes.getString("accession meeting display name");
    }

    /**
     * Creates an intent suitable for starting an email activity with a given subject and body.
     *
     * @param subject the subject of the email
     * @param emailBody the email body
     * @return the intent
     */
    public final Intent createMailIntent(String subject, String emailBody) {
        // ACTION_SENDTO with an empty mailto: URI resolves only to apps that handle email.
        // CLEAR_TASK together with NEW_TASK starts the mail app in a fresh task.
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, emailBody)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Builds the meeting url (using the vanity url if set) using the meeting id and password
     *
     * @return the url linking to the meeting
     */
    public final String buildMeetingUrl(String meetingId, String meetingPassword) {
        // A null password adds no query string. Any non-null value, even an empty one, adds
        // "?pwd=".
        String password = meetingPassword != null ? "?pwd=" + meetingPassword : "";
        StringBuilder vanityUrl = new StringBuilder();
        String defaultUrl = meetingConfig.getDefaultMeetingUrl();
        String configuredUrl = AccountTypes
                .getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AMeetOptions.VanityUrl",
                        defaultUrl);

        // Make sure the url has a scheme and ends with a slash
        StringBuilder baseUrl = new StringBuilder();
        if (!configuredUrl.startsWith("http")) {
            baseUrl.append("https://");
        }
        baseUrl.append(configuredUrl);
        // The trailing slash is added so that "j/" is joined as a path segment. Example: id "42"
        // with no password gives base + "/j/42".
        if (!configuredUrl.endsWith("/")) {
            baseUrl.append("/");
        }
        vanityUrl.append(baseUrl.toString());

        return vanityUrl.append("j/" + meetingId + password).toString();
    }

    /**
     * Check if the device is in a call (cellular or VoIP), and if so display an error dialog.
     *
     * @return true if in call, false otherwise
     */
    public boolean checkInCall() {
        // Any non-idle cellular state counts as a call, including ringing as well as off-hook.
        boolean cellularCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        boolean sipCall = PJSUA.isActiveCall();

        boolean inCall = cellularCall || sipCall;

        // exclude current meeting call in progress
        MeetingController controller = sessionService.getMeetingController();
        if (controller != null) {
            // don't display 'in call' error if it is the meeting call that is causing
            // this error
            if (sessionState.isNativeVoiceActive()) {
                // When the meeting call is ignored, a cellular call is excused only if it is the
                // meeting's own call. A SIP call still always counts.
                inCall = (cellularCall && !controller.isInMeetingCall()) || sipCall;
            }
        }

        // The toast is shown here, so callers only need to return when this method gives true.
        if (inCall) {
            toaster.showToastById(R.string.meeting_in_call_error);
        }

        return inCall;
    }

    /**
     * Check if the IM and presence service is connected. If it is not, display an
     * error dialog.
     *
     * @return true if not connected, false otherwise
     */
    public final boolean checkChatConnection() {
        // When IM is disabled this check never fails, whatever the connection state.
        boolean notConnected = sessionState.isCellularOnlyAllowed() && !KoinJavaComponent.get(ImHelper.class).isConnected();

        if (notConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.meeting_no_chat_connection_title)
                    .setMessage(activity.getString(R.string.meeting_no_chat_connection_body,
                            meetingConfig.getChatServiceName()))
                    .setOnCancelListener(ShareMeetingCancelListener.INSTANCE)
                    .setPositiveButton(R.string.global_Continue, (d, which) -> d.cancel());

            // The sign-in button is offered only when the account is flagged as signed out.
            // NEW_TASK is added on the activity start.
            if (AccountTypes.getBoolean("signed out", false)) {
                builder.setNegativeButton(R.string.meeting_sign_into_chat,
                        (dialog2, which) -> activity.startActivity(new Intent(
                                activity, LaunchMeetingActivity.class)
                                .setAction(LaunchMeetingActivity.ACTION_SIGN_IN_TO_CHAT).
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            }

            builder.create().show();
        }

        return notConnected;
    }

    /**
     * Returns true when the current meeting is locked, and shows a dialog that can unlock it. The
     * caller still stops, even if the user chooses to return to the meeting.
     */
    public boolean checkMeetingLocked() {
        final MeetingController controller = sessionService.getMeetingController();
        boolean meetingLocked = controller != null && controller.isCurrentMeetingLocked();

        if (meetingLocked) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.meeting_locked_title)
                    .setMessage(R.string.meeting_locked_body)
                    .setNegativeButton(R.string.global_Cancel, DismissDialogListener.INSTANCE)
                    .setPositiveButton(
                            R.string.return_to_meeting,
                            (d, which ) -> {
                                d.cancel();
                                // Choosing to return unlocks the meeting, but the invite that was
                                // stopped is not retried.
                                controller.setCurrentMeetingLockedState(false);
                            })
                    .create();

            dialog.show();
        }

        return meetingLocked;
    }
}
