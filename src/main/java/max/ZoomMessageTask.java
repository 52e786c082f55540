package max;

import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A meeting message that arrived over chat, handled on the chat handler's thread. Its content is
 * what MeetingManager.sendHiddenMessage writes: MeetingID=..&Action=..&User=..&name=value. An
 * Invite makes the meeting we are invited to and rings for it (once no meeting is in progress); a
 * Cancel from the host withdraws it; an Accept from an invitee reaches the host's meeting.
 */
public final class ZoomMessageTask implements Runnable {
    public final MessageReceiver receiver;
    public final ChatTracker chatTracker;
    public final String content;
    public final Date date;

    public ZoomMessageTask(MessageReceiver receiver, ChatTracker chatTracker, String content, Date date) {
        this.receiver = receiver;
        this.chatTracker = chatTracker;
        this.content = content;
        this.date = date;
    }

    @Override
    public void run() {
        Map<String, String> fields = new HashMap<>();
        for (String field : content.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(field.substring(0, equals), Uri.decode(field.substring(equals + 1)));
            }
        }
        String meetingId = fields.get("MeetingID");
        String action = fields.get("Action");
        MessageReceiver.LOG.infoAll("Meeting message ", action, " for meeting ", meetingId, " at ", date);
        MeetingManager manager = receiver.context.getMeetingProcessor();
        if (manager == null || meetingId == null || meetingId.isEmpty()) {
            MessageReceiver.LOG.warnAll("Ignoring meeting message without a meeting processor or ID: ", content);
            return;
        }
        MeetingSession meeting = manager.getMeeting(meetingId);
        if ("Invite".equals(action)) {
            if (meeting != null) {
                MessageReceiver.LOG.infoAll("Already know meeting ", meeting);
                return;
            }
            // Joined under the name the join screen offers: the account's, else the one last typed.
            AccountInterface account = receiver.context.getAccountInterface();
            String name = account != null ? account.getDisplayName() : null;
            meeting = new MeetingSession(receiver.context, manager.meetingService, manager, meetingId,
                    name != null ? name : AccountTypes.getString("accession meeting display name"), false, null);
            meeting.inviter = chatTracker.chat != null ? JidUtils.parseUser(chatTracker.chat.getParticipant()) : null;
            meeting.inviterChat = chatTracker.chat != null ? new ChatHandle(chatTracker.chat) : new ChatHandle(chatTracker.muc);
            meeting.invitedAs = fields.get("User");
            meeting.setState(MeetingSession.MeetingState.INVITED);
            manager.addMeeting(meeting);
            manager.broadcastWaitingState();
            if ("true".equals(fields.get("AutoAccept"))) {
                // A call being moved to a meeting: its other party joins without ringing.
                manager.joinMeeting(meetingId);
            } else {
                manager.processQueuedInvite();
            }
        } else if ("Cancel".equals(action) && meeting != null
                && meeting.state == MeetingSession.MeetingState.INVITED) {
            meeting.cancel();
        } else if ("Accept".equals(action) && meeting != null) {
            meeting.handleAccept(fields.get("User"));
        } else {
            MessageReceiver.LOG.infoAll("Nothing to do for meeting message ", action, " for ", meeting);
        }
    }
}
