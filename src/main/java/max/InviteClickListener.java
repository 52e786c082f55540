/*
 * Handles the invite button on the meeting invite screen. The click does nothing unless a meeting
 * connection exists and is not in a call. With no invitees fragment or no selection, the activity
 * is told to invite nobody. With a selection, it waits for the meeting id and interface and
 * resolves recipients. If that yields nothing, it sorts the fragment's raw recipients by presence,
 * and any offline ones are reported in a dialog instead of being invited.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class InviteClickListener implements View.OnClickListener {
  public final InviteMeetingParticipantsActivity activity;

  @Override
  public final void onClick(View view) {
    InviteMeetingParticipantsActivity inviteMeetingParticipantsActivity = this.activity;
    Objects.requireNonNull(inviteMeetingParticipantsActivity);
    InviteMeetingParticipantsActivity.LOG.logUser("Invite to meeting pressed");
    MeetingInviteHelper meetingController = inviteMeetingParticipantsActivity.meetingConnection;
    // A null connection or a true checkInCall() makes the click do nothing beyond the log line.
    if (meetingController != null && !meetingController.checkInCall()) {
      SelectContactsBarFragment bs = inviteMeetingParticipantsActivity.inviteesFragment;
      if (bs != null) {
        if (bs.hasSelection()) {
          // Until both the meeting id and the interface are set, the user gets only a please-wait
          // toast and no invite is sent.
          if (inviteMeetingParticipantsActivity.meetingId != null && inviteMeetingParticipantsActivity.meetingInterface != null) {
            Set<ImRecipient> recipients = new GroupContactActions(inviteMeetingParticipantsActivity).resolveRecipients(
                inviteMeetingParticipantsActivity.inviteesFragment.getRecipients());
            // The online/offline sort runs only when resolution returns an empty set. A non-empty
            // set goes straight to inviteParticipants.
            if (((HashSet) recipients).isEmpty()) {
              MeetingInviteesFragment meetingInviteesFragment = inviteMeetingParticipantsActivity.inviteesFragment;
              Objects.requireNonNull(meetingInviteesFragment);
              ArrayList onlineBuddies = new ArrayList();
              ArrayList offlineBuddies = new ArrayList();
              for (ImRecipient imRecipient : meetingInviteesFragment.getRecipients()) {
                // Numeric ids and chatroom addresses count as online without a presence lookup.
                if (imRecipient.isNumericId() || GroupChatManager.isChatroomJid(imRecipient.getRawAddress())) {
                  onlineBuddies.add(imRecipient);
                } else {
                  ContactsRepository directory = KoinJavaComponent.get(ContactsRepository.class);
                  String displayNumber = imRecipient.getImAddress(meetingInviteesFragment.getImSystem());
                  Intrinsics.checkNotNull(displayNumber);
                  PresenceState status = directory.getPresence(displayNumber);
                  // A missing presence entry counts as offline. Example: one numeric id plus one
                  // address with no presence gives one online and one offline recipient, so the
                  // dialog appears.
                  if (status != null && status.isOnline()) {
                    onlineBuddies.add(imRecipient);
                  } else {
                    offlineBuddies.add(imRecipient);
                  }
                }
              }
              if (!offlineBuddies.isEmpty()) {
                IMCannotAddContactsDialogFragment.Companion companion = IMCannotAddContactsDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(meetingInviteesFragment, "target");
                Intrinsics.checkNotNullParameter(offlineBuddies, "offlineBuddies");
                Intrinsics.checkNotNullParameter(onlineBuddies, "onlineBuddies");
                IMCannotAddContactsDialogFragment cannotAddContactsDialogFragment = new IMCannotAddContactsDialogFragment();
                cannotAddContactsDialogFragment.setTargetFragment(meetingInviteesFragment, 0);
                // Not cancelable, so back presses and outside touches do not dismiss the dialog;
                // the user must act through the dialog itself.
                cannotAddContactsDialogFragment.setCancelable(false);
                Bundle bundle = new Bundle(2);
                bundle.putParcelableArrayList("offlineBuddies", offlineBuddies);
                bundle.putParcelableArrayList("onlineBuddies", onlineBuddies);
                bundle.putBoolean("forMeeting", true);
                cannotAddContactsDialogFragment.setArguments(bundle);
                FragmentActivity appActivity = meetingInviteesFragment.getActivity();
                Intrinsics.checkNotNull(appActivity);
                FragmentManager supportFragmentManager = appActivity.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "parentActivity!!.supportFragmentManager");
                cannotAddContactsDialogFragment.show(supportFragmentManager, "attachment_type_chooser");
              }
              // Any offline recipient ends the click here. When all are online, the still-empty
              // resolved set is passed on.
              if (!offlineBuddies.isEmpty()) {
                return;
              }
            }
            inviteMeetingParticipantsActivity.inviteParticipants(recipients);
          } else {
            new Toaster(inviteMeetingParticipantsActivity).showToastById(R.string.please_wait);
          }
        } else {
          // Nothing selected: the meeting starts (or is returned to) without invitees.
          inviteMeetingParticipantsActivity.inviteParticipants(Collections.emptySet());
        }
      } else {
        inviteMeetingParticipantsActivity.inviteParticipants(Collections.emptySet());
      }
    }
  }

  public InviteClickListener(InviteMeetingParticipantsActivity inviteMeetingParticipantsActivity) {
    this.activity = inviteMeetingParticipantsActivity;
  }
}
