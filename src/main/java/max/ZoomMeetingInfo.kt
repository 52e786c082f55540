/*
 * Immutable Parcelable snapshot of a meeting, built either from an SDK MeetingItem or from a
 * Parcel and read through the MeetingInfo getters. The MeetingItem constructor derives the end
 * time from start time plus duration, maps the SDK audio type to an AudioOption and pulls a pwd
 * parameter out of the invitation text. writeToParcel and CREATOR form a pair whose field order
 * and encodings must stay in step.
 */
package max

import android.os.Parcel
import android.os.Parcelable

import us.zoom.sdk.MeetingItem

class ZoomMeetingInfo(
        @JvmField val meetingId: String?,
        @JvmField val originalMeetingNumber: String?,
        @JvmField val topic: String?,
        @JvmField val startTime: Long,
        @JvmField val endTime: Long,
        @JvmField val canJoinBeforeHost: Boolean,
        @JvmField val enableWaitingRoom: Boolean,
        @JvmField val password: String?,
        @JvmField val passwordFromUrl: String?,
        @JvmField val hasPassword: Boolean,
        @JvmField val hostVideoOff: Boolean,
        @JvmField val attendeeVideoOff: Boolean,
        @JvmField val timeZoneId: String?,
        @JvmField val audioOption: MeetingInfo.AudioOption,
        @JvmField val recurring: Boolean,
        @JvmField val usePmiAsMeetingId: Boolean) : MeetingInfo {

    /**
     * endTime adds the duration in milliseconds, and the 60000L literal makes the product a Long:
     * a start of 1,000,000 plus 45 minutes gives 1,000,000 + 2,700,000 = 3,700,000. hasPassword is
     * true for any non-null password, including an empty one. passwordFromUrl is looked up only
     * for a non-empty password.
     */
    constructor(meetingItem: MeetingItem): this(
            meetingId = meetingItem.meetingNumber.toString(),
            originalMeetingNumber = meetingItem.meetingUniqueId.toString(),
            topic = meetingItem.meetingTopic,
            startTime = meetingItem.startTime,
            endTime = meetingItem.startTime + (meetingItem.durationInMinutes * 60000L),
            canJoinBeforeHost = meetingItem.canJoinBeforeHost,
            enableWaitingRoom = meetingItem.isEnableWaitingRoom,
            password = meetingItem.password,
            passwordFromUrl = extractPasswordFromUrl(meetingItem),
            hasPassword = meetingItem.password != null,
            hostVideoOff = meetingItem.isHostVideoOff,
            attendeeVideoOff = meetingItem.isAttendeeVideoOff,
            timeZoneId = meetingItem.timeZoneId,
            audioOption = audioOptionOf(meetingItem),
            recurring = meetingItem.isRecurringMeeting,
            usePmiAsMeetingId = meetingItem.isUsePmiAsMeetingID)

    override fun isUsingPersonalMeetingId(): Boolean {
        return usePmiAsMeetingId
    }

    override fun isJoinBeforeHost(): Boolean {
        return canJoinBeforeHost
    }
    
    override fun getDisplayName(): String? {
        return passwordFromUrl
    }

    override fun isRecurring(): Boolean {
        return enableWaitingRoom
    }

    override fun getAudioOption(): MeetingInfo.AudioOption {
        return audioOption
    }

    override fun isRecorded(): Boolean {
        return recurring
    }

    override fun getEndTime(): Long {
        return endTime
    }

    override fun getId(): String? {
        return meetingId
    }

    override fun getOriginalMeetingNumber(): String? {
        return originalMeetingNumber
    }

    override fun getPassword(): String? {
        return password
    }

    override fun getStartTime(): Long {
        return startTime
    }

    override fun getTimeZoneId(): String? {
        return timeZoneId
    }

    override fun getTopic(): String? {
        return topic
    }

    override fun isHostVideoOff(): Boolean {
        return hostVideoOff
    }

    override fun isWaitingRoomEnabled(): Boolean {
        return enableWaitingRoom
    }

    override fun hasPassword(): Boolean {
        return hasPassword
    }

    override fun isAttendeeVideoOff(): Boolean {
        return attendeeVideoOff
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order. Each boolean becomes one byte, 1 for true and 0 for
     * false, and the audio option is written by enum name. createFromParcel reads in exactly this
     * order, so a write added, removed or moved here without the matching read shifts every later
     * field.
     */
    override fun writeToParcel(output: Parcel, flags: Int) {
        output.writeString(meetingId)
        output.writeString(originalMeetingNumber)
        output.writeString(topic)
        output.writeLong(startTime)
        output.writeLong(endTime)
        output.writeByte((if (canJoinBeforeHost) 1 else 0).toByte())
        output.writeByte((if (enableWaitingRoom) 1 else 0).toByte())
        output.writeString(password)
        output.writeString(passwordFromUrl)
        output.writeByte((if (hasPassword) 1 else 0).toByte())
        output.writeByte((if (hostVideoOff) 1 else 0).toByte())
        output.writeByte((if (attendeeVideoOff) 1 else 0).toByte())
        output.writeString(timeZoneId)
        // Storing the name rather than the ordinal means reordering the AudioOption constants does
        // no harm. Renaming one makes valueOf fail on parcels written before the rename.
        output.writeString(audioOption.name)
        output.writeByte((if (recurring) 1 else 0).toByte())
        output.writeByte((if (usePmiAsMeetingId) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoomMeetingInfo> = object : Parcelable.Creator<ZoomMeetingInfo> {
            override fun createFromParcel(input: Parcel): ZoomMeetingInfo {
                // Any byte other than 1 reads as false. Strings written as null read back as null,
                // so the nullable fields round-trip. audioOption cannot be null, and valueOf
                // throws IllegalArgumentException for a name not in the enum.
                return ZoomMeetingInfo(meetingId = input.readString(),
                        originalMeetingNumber = input.readString(),
                        topic = input.readString(),
                        startTime = input.readLong(),
                        endTime = input.readLong(),
                        canJoinBeforeHost = input.readByte() == 1.toByte(),
                        enableWaitingRoom = input.readByte() == 1.toByte(),
                        password = input.readString(),
                        passwordFromUrl = input.readString(),
                        hasPassword = input.readByte() == 1.toByte(),
                        hostVideoOff = input.readByte() == 1.toByte(),
                        attendeeVideoOff = input.readByte() == 1.toByte(),
                        timeZoneId = input.readString(),
                        audioOption = MeetingInfo.AudioOption.valueOf(input.readString()!!),
                        recurring = input.readByte() == 1.toByte(),
                        usePmiAsMeetingId = input.readByte() == 1.toByte())
            }

            // Required by the Creator contract; every slot starts as null.
            override fun newArray(size: Int): Array<ZoomMeetingInfo?> {
                return arrayOfNulls(size)
            }
        }

        // Maps the SDK audio type by position: 1 is telephone only, 2 is both, anything else VoIP only
        private fun audioOptionOf(meetingItem: MeetingItem): MeetingInfo.AudioOption {
            var audioOption = MeetingInfo.AudioOption.VOIP_ONLY
            // A null audioType gives a null ordinal, which matches neither branch, so the default
            // VOIP_ONLY is kept.
            when(meetingItem.audioType?.ordinal) {
                1 -> audioOption = MeetingInfo.AudioOption.TELEPHONE_ONLY
                2 -> audioOption = MeetingInfo.AudioOption.BOTH
            }
            return audioOption
        }

        private fun extractPasswordFromUrl(meetingItem: MeetingItem): String? {
            var passwordFromUrl: String? = null
            // A null or empty password skips the search and returns null without a warning.
            if (!meetingItem.password.isNullOrEmpty()) {
                val inviteContent = meetingItem.invitationEmailContentWithTime
                // The lookbehind takes the run of non-whitespace characters after the first pwd=
                // in the invitation text. For example, text containing ?pwd=abc123 followed by a
                // space yields abc123. No match leaves null, and pwd= followed directly by
                // whitespace yields an empty string; both cases log the warning.
                passwordFromUrl = "(?<=pwd=)\\S*".toRegex().find(inviteContent, 0)?.value
                if (passwordFromUrl.isNullOrEmpty()) {
                    LOG.warn("No password URL parameter, despite meeting having a password")
                }
            }
            return passwordFromUrl
        }

        /**
         * Used by extractPasswordFromUrl for the missing-parameter warning.
         */
        @JvmField
        val LOG = TaggedLogger(ZoomMeetingInfo::class.java)
    }
}
