package max;

import android.os.Parcelable;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/** Information about a meeting. */
public interface MeetingInfo extends Parcelable {
  /**
   * Implementations are Parcelable, so a meeting can be written to a Parcel.
   */
  boolean isUsingPersonalMeetingId();

  AudioOption getAudioOption();

  long getEndTime();

  long getStartTime();

  String getId();

  boolean isRecurring();

  String getPassword();

  boolean hasPassword();

  String getDisplayName();

  boolean isHostVideoOff();

  boolean isJoinBeforeHost();

  boolean isAttendeeVideoOff();

  boolean isRecorded();

  boolean isWaitingRoomEnabled();

  String getOriginalMeetingNumber();

  String getTimeZoneId();

  String getTopic();

  /** This determines how the meeting will instruct the user to join audio. */
  enum AudioOption {
    /**
     * Declaration order fixes ordinal() and the order of values(); reordering changes both.
     */
    VOIP_ONLY(R.string.schedule_meeting_audio_option_voip_only),
    TELEPHONE_ONLY(R.string.schedule_meeting_audio_option_telephone_only),
    BOTH(R.string.schedule_meeting_audio_option_both),
    ;

    /**
     * The string resource describing this audio option.
     */
    public final int messageResId;

    AudioOption(int messageResId) {
      this.messageResId = messageResId;
    }
  }
}
