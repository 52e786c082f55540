/*
 * A meeting session that keeps the host waiting until an invitee accepts. launchWaitingRoom marks
 * the meeting invited, then either opens a waiting screen listing invitees who have not accepted
 * or joins at once. cancel sends a hidden Cancel message to each invitee not yet cancelled, marks
 * them cancelled and tears the session down. noOp sends HostJoined to accepted invitees when
 * noVideo is false.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;

import com.cysadex.meeting.frontend.WaitingForParticipantsActivity;

import java.util.ArrayList;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;

/** A meeting that waits in a waiting room until invited participants join. */
public class WaitingRoomMeeting extends MeetingSession {
  public static final TaggedLogger LOG = new TaggedLogger(WaitingRoomMeeting.class);

  public WaitingRoomMeeting(
      AppContext context,
      MeetingService meetingService,
      MeetingManager manager,
      String meetingId,
      String displayName,
      boolean isMuteConsultation) {
    super(
        context,
        meetingService,
        manager,
        meetingId,
        displayName,
        isMuteConsultation,
        null,
        64);
  }

  public final void launchWaitingRoom() {
    LOG.info("Start WaitingForParticipantsActivity for meeting with ID: " + meetingId);
    setState(MeetingState.INVITED);
    meetingProcessor.onMeetingStatusChanged(MeetingStatus.MEETING_STATUS_IN_WAITING_ROOM, 0, 0);
    boolean atLeastOneParticipantHasJoined = false;
    ArrayList prunedInvitees = new ArrayList<>();
    // Example: one ACCEPTED invitee and two others sets the flag and lists two, yet the meeting
    // still joins directly because someone accepted.
    for (ImRecipient invitee : invitations.keySet()) {
      if (InvitationState.ACCEPTED == invitations.get(invitee)) {
        atLeastOneParticipantHasJoined = true;
      } else {
        prunedInvitees.add(invitee);
      }
    }
    // The waiting screen opens only when nobody has accepted and someone is still outstanding;
    // with no invitees at all, the meeting joins directly.
    if (!atLeastOneParticipantHasJoined && !prunedInvitees.isEmpty()) {
      Intent intent =
          new Intent(context, WaitingForParticipantsActivity.class)
              .putExtra("meeting id", meetingId)
              .putParcelableArrayListExtra("meeting invitees", prunedInvitees)
              .addFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      context.startActivity(intent);
    } else {
      this.join(null);
    }
  }

  @Override
  public void cancel() {
    LOG.info("Cancel meeting " + this);
    setState(MeetingState.CANCELLED);
    meetingProcessor.onMeetingStatusChanged(MeetingStatus.MEETING_STATUS_IDLE, 0, 0);
    // Cancel every invitation that isn't cancelled yet
    synchronized (invitations) {
      // Holding the invitations monitor keeps other code that locks it from changing states during
      // the loop.
      for (ImRecipient invitee : invitations.keySet()) {
        if (InvitationState.CANCELLED != invitations.get(invitee)) {
          ChatHandle chat = invitedChats.get(invitee);
          // Each invitee being cancelled has to have a chat entry; checkNotNull throws otherwise.
          Intrinsics.checkNotNull(chat);
          meetingProcessor.sendHiddenMessage(
              chat,
              meetingId,
              "Cancel",
              false,
              invitee.getRawAddress(),
              null);
          invitations.put(invitee, InvitationState.CANCELLED);
        }
      }
    }
    // Only after every state is CANCELLED is the waiting state broadcast, any queued invite
    // processed, and the session destroyed.
    meetingProcessor.broadcastWaitingState();
    meetingProcessor.processQueuedInvite();
    destroy();
  }

  @Override
  public void bindAppService() {
    // do nothing...
  }

  @Override
  public void noOp() {
    if (!this.noVideo) {
      // Send HostJoined to every invitee who has accepted
      synchronized (invitations) {
        for (ImRecipient invitee : invitations.keySet()) {
          if (InvitationState.ACCEPTED == invitations.get(invitee)) {
            ChatHandle chat = invitedChats.get(invitee);
            Intrinsics.checkNotNull(chat);
            meetingProcessor.sendHiddenMessage(
                chat,
                meetingId,
                "HostJoined",
                false,
                invitee.getRawAddress(),
                null);
          }
        }
      }
    }
  }
}
