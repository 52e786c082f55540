package max;

/**
 * One row of the RawCos table: the class-of-service flags and limits stored by RawCosDao. The
 * key is not a constructor argument; RawCosDao sets it after reading a row.
 */
public final class CosOptions {
    public int key;
    public final boolean isVoicemailAllowed;
    public final boolean isVoicemailTranscriptionAllowed;
    public final boolean isMessageCachingAllowed;
    public final boolean isTrashAllowed;
    public final boolean isFaxesAllowed;
    public final boolean isBCMAllowed;
    public final boolean isECMAllowed;
    public final boolean isICMAllowed;
    public final boolean isPhoneRemoteAllowed;
    public final boolean isContactsTabAllowed;
    public final boolean isContactsIntegrationAllowed;
    public final boolean isVoipAllowed;
    public final boolean isNativeVoiceAllowed;
    public final boolean isVideoCallAllowed;
    public final boolean useNetworkCallHistory;
    public final boolean isIMAllowed;
    public final boolean isGroupIMAllowed;
    public final boolean isIntegratedSmsAllowed;
    public final boolean isCallJumpAllowed;
    public final boolean isPushToCellAllowed;
    public final boolean isAttendedCallTransferAllowed;
    public final boolean isCallHoldAllowed;
    public final boolean isThreeWayCallingAllowed;
    public final boolean isMeetingAllowed;
    public final boolean supportOver10kLines;
    public final int maxNumContacts;
    public final int maxVoicemailLengthSeconds;
    public final Integer externalLineCode;

    public CosOptions(boolean isVoicemailAllowed, boolean isVoicemailTranscriptionAllowed, boolean isMessageCachingAllowed, boolean isTrashAllowed, boolean isFaxesAllowed, boolean isBCMAllowed, boolean isECMAllowed, boolean isICMAllowed, boolean isPhoneRemoteAllowed, boolean isContactsTabAllowed, boolean isContactsIntegrationAllowed, boolean isVoipAllowed, boolean isNativeVoiceAllowed, boolean isVideoCallAllowed, boolean useNetworkCallHistory, boolean isIMAllowed, boolean isGroupIMAllowed, boolean isIntegratedSmsAllowed, boolean isCallJumpAllowed, boolean isPushToCellAllowed, boolean isAttendedCallTransferAllowed, boolean isCallHoldAllowed, boolean isThreeWayCallingAllowed, boolean isMeetingAllowed, boolean supportOver10kLines, int maxNumContacts, int maxVoicemailLengthSeconds, Integer externalLineCode) {
        this.isVoicemailAllowed = isVoicemailAllowed;
        this.isVoicemailTranscriptionAllowed = isVoicemailTranscriptionAllowed;
        this.isMessageCachingAllowed = isMessageCachingAllowed;
        this.isTrashAllowed = isTrashAllowed;
        this.isFaxesAllowed = isFaxesAllowed;
        this.isBCMAllowed = isBCMAllowed;
        this.isECMAllowed = isECMAllowed;
        this.isICMAllowed = isICMAllowed;
        this.isPhoneRemoteAllowed = isPhoneRemoteAllowed;
        this.isContactsTabAllowed = isContactsTabAllowed;
        this.isContactsIntegrationAllowed = isContactsIntegrationAllowed;
        this.isVoipAllowed = isVoipAllowed;
        this.isNativeVoiceAllowed = isNativeVoiceAllowed;
        this.isVideoCallAllowed = isVideoCallAllowed;
        this.useNetworkCallHistory = useNetworkCallHistory;
        this.isIMAllowed = isIMAllowed;
        this.isGroupIMAllowed = isGroupIMAllowed;
        this.isIntegratedSmsAllowed = isIntegratedSmsAllowed;
        this.isCallJumpAllowed = isCallJumpAllowed;
        this.isPushToCellAllowed = isPushToCellAllowed;
        this.isAttendedCallTransferAllowed = isAttendedCallTransferAllowed;
        this.isCallHoldAllowed = isCallHoldAllowed;
        this.isThreeWayCallingAllowed = isThreeWayCallingAllowed;
        this.isMeetingAllowed = isMeetingAllowed;
        this.supportOver10kLines = supportOver10kLines;
        this.maxNumContacts = maxNumContacts;
        this.maxVoicemailLengthSeconds = maxVoicemailLengthSeconds;
        this.externalLineCode = externalLineCode;
    }

    @Override
    public String toString() {
        return "CosOptions(key=" + key
                + ", isVoicemailAllowed=" + isVoicemailAllowed
                + ", isVoicemailTranscriptionAllowed=" + isVoicemailTranscriptionAllowed
                + ", isMessageCachingAllowed=" + isMessageCachingAllowed
                + ", isTrashAllowed=" + isTrashAllowed
                + ", isFaxesAllowed=" + isFaxesAllowed
                + ", isBCMAllowed=" + isBCMAllowed
                + ", isECMAllowed=" + isECMAllowed
                + ", isICMAllowed=" + isICMAllowed
                + ", isPhoneRemoteAllowed=" + isPhoneRemoteAllowed
                + ", isContactsTabAllowed=" + isContactsTabAllowed
                + ", isContactsIntegrationAllowed=" + isContactsIntegrationAllowed
                + ", isVoipAllowed=" + isVoipAllowed
                + ", isNativeVoiceAllowed=" + isNativeVoiceAllowed
                + ", isVideoCallAllowed=" + isVideoCallAllowed
                + ", useNetworkCallHistory=" + useNetworkCallHistory
                + ", isIMAllowed=" + isIMAllowed
                + ", isGroupIMAllowed=" + isGroupIMAllowed
                + ", isIntegratedSmsAllowed=" + isIntegratedSmsAllowed
                + ", isCallJumpAllowed=" + isCallJumpAllowed
                + ", isPushToCellAllowed=" + isPushToCellAllowed
                + ", isAttendedCallTransferAllowed=" + isAttendedCallTransferAllowed
                + ", isCallHoldAllowed=" + isCallHoldAllowed
                + ", isThreeWayCallingAllowed=" + isThreeWayCallingAllowed
                + ", isMeetingAllowed=" + isMeetingAllowed
                + ", supportOver10kLines=" + supportOver10kLines
                + ", maxNumContacts=" + maxNumContacts
                + ", maxVoicemailLengthSeconds=" + maxVoicemailLengthSeconds
                + ", externalLineCode=" + externalLineCode
                + ")";
    }
}
