// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: one scheduled meeting as the SDK describes it.
package us.zoom.sdk;

public class MeetingItem {
    /** How participants connect their audio; the caller reads it by position. */
    public enum AudioType {
        VOIP,
        TELEPHONY,
        VOIP_AND_TELEPHONY
    }

    private final long meetingNumber;
    private final long meetingUniqueId;
    private final String meetingTopic;
    private final long startTime;
    private final int durationInMinutes;
    private final boolean canJoinBeforeHost;
    private final boolean enableWaitingRoom;
    private final String password;
    private final boolean hostVideoOff;
    private final boolean attendeeVideoOff;
    private final String timeZoneId;
    private final AudioType audioType;
    private final boolean recurringMeeting;
    private final boolean usePmiAsMeetingID;
    private final String invitationEmailContentWithTime;

    /**
     * Unlike the SDK, where a meeting item to schedule comes from the pre-meeting service and is
     * filled in through setters, this stub takes every value once in this constructor and has no
     * setters.
     */
    public MeetingItem(long meetingNumber, long meetingUniqueId, String meetingTopic, long startTime,
                       int durationInMinutes, boolean canJoinBeforeHost, boolean enableWaitingRoom,
                       String password, boolean hostVideoOff, boolean attendeeVideoOff, String timeZoneId,
                       AudioType audioType, boolean recurringMeeting, boolean usePmiAsMeetingID,
                       String invitationEmailContentWithTime) {
        this.meetingNumber = meetingNumber;
        this.meetingUniqueId = meetingUniqueId;
        this.meetingTopic = meetingTopic;
        this.startTime = startTime;
        this.durationInMinutes = durationInMinutes;
        this.canJoinBeforeHost = canJoinBeforeHost;
        this.enableWaitingRoom = enableWaitingRoom;
        this.password = password;
        this.hostVideoOff = hostVideoOff;
        this.attendeeVideoOff = attendeeVideoOff;
        this.timeZoneId = timeZoneId;
        this.audioType = audioType;
        this.recurringMeeting = recurringMeeting;
        this.usePmiAsMeetingID = usePmiAsMeetingID;
        this.invitationEmailContentWithTime = invitationEmailContentWithTime;
    }

    public long getMeetingNumber() {
        return meetingNumber;
    }

    public long getMeetingUniqueId() {
        return meetingUniqueId;
    }

    public String getMeetingTopic() {
        return meetingTopic;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public boolean getCanJoinBeforeHost() {
        return canJoinBeforeHost;
    }

    public boolean isEnableWaitingRoom() {
        return enableWaitingRoom;
    }

    public String getPassword() {
        return password;
    }

    public boolean isHostVideoOff() {
        return hostVideoOff;
    }

    public boolean isAttendeeVideoOff() {
        return attendeeVideoOff;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public AudioType getAudioType() {
        return audioType;
    }

    public boolean isRecurringMeeting() {
        return recurringMeeting;
    }

    public boolean isUsePmiAsMeetingID() {
        return usePmiAsMeetingID;
    }

    /** The invitation text with the meeting's time; its join link carries "pwd=" when there is a password. */
    public String getInvitationEmailContentWithTime() {
        return invitationEmailContentWithTime == null ? "" : invitationEmailContentWithTime;
    }
}
