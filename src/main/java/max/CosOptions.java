/*
 * Holds one class-of-service record: 25 boolean feature flags and three limits, all final, plus a
 * row key that stays mutable. The constructor takes every value but the key, in declaration order.
 * copy builds a new record value by value, choosing between an existing record and the supplied
 * arguments by the bits of a mask, then carries the key over. equals, hashCode and toString all
 * cover the key and all 28 values, so records that differ only in key are not equal.
 */
package max;

/**
 * One row of the RawCos table: the class-of-service flags and limits stored by RawCosDao. The
 * key is not a constructor argument; RawCosDao sets it after reading a row.
 */
public final class CosOptions {
    /**
     * Not final, and 0 until assigned. Because equals and hashCode both read it, assign it before
     * a record is used as a key in a hash-based collection; changing it later changes the hash and
     * the record's equality to others.
     */
    public int key;
    /**
     * The 25 boolean flags, from here through supportOver10kLines, take mask bits 0 to 24 of copy
     * in this declaration order; for example isFaxesAllowed is the fifth field and so bit 4.
     */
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
    /**
     * The two int limits take mask bits 25 and 26 in copy; equals compares them with ==.
     */
    public final int maxNumContacts;
    public final int maxVoicemailLengthSeconds;
    /**
     * Boxed, so it may be null, and it is the only value that can be. equals compares it with
     * Objects.equals, so two null codes match, and a null element hashes as 0 inside Objects.hash.
     * Mask bit 27 in copy.
     */
    public final Integer externalLineCode;

    /**
     * Arguments map one to one onto the fields in declaration order, the key excepted. Most are
     * booleans of the same type, so two swapped arguments still compile; callers must keep the
     * order exactly, as copy does.
     */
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

    /**
     * A copy of original in which each value whose bit is set in mask is kept from original and
     * every other value is taken from the arguments (bit 0 is isVoicemailAllowed, bit 27
     * externalLineCode). The key is carried over.
     */
    public static CosOptions copy(CosOptions original, boolean isVoicemailAllowed, boolean isVoicemailTranscriptionAllowed, boolean isMessageCachingAllowed, boolean isTrashAllowed, boolean isFaxesAllowed, boolean isBCMAllowed, boolean isECMAllowed, boolean isICMAllowed, boolean isPhoneRemoteAllowed, boolean isContactsTabAllowed, boolean isContactsIntegrationAllowed, boolean isVoipAllowed, boolean isNativeVoiceAllowed, boolean isVideoCallAllowed, boolean useNetworkCallHistory, boolean isIMAllowed, boolean isGroupIMAllowed, boolean isIntegratedSmsAllowed, boolean isCallJumpAllowed, boolean isPushToCellAllowed, boolean isAttendedCallTransferAllowed, boolean isCallHoldAllowed, boolean isThreeWayCallingAllowed, boolean isMeetingAllowed, boolean supportOver10kLines, int maxNumContacts, int maxVoicemailLengthSeconds, Integer externalLineCode, int mask) {
        // Each value is tested against its own bit: a set bit keeps original's value, a clear bit
        // takes the argument. With mask 0 every value comes from the arguments; with mask 1 only
        // isVoicemailAllowed comes from original; with mask (1 << 28) - 1, that is 268435455, all
        // 28 values come from original and the arguments are ignored. Bits 28 to 31 of mask are
        // not read.
        CosOptions result = new CosOptions(
                (mask & (1 << 0)) != 0 ? original.isVoicemailAllowed : isVoicemailAllowed,
                (mask & (1 << 1)) != 0 ? original.isVoicemailTranscriptionAllowed : isVoicemailTranscriptionAllowed,
                (mask & (1 << 2)) != 0 ? original.isMessageCachingAllowed : isMessageCachingAllowed,
                (mask & (1 << 3)) != 0 ? original.isTrashAllowed : isTrashAllowed,
                (mask & (1 << 4)) != 0 ? original.isFaxesAllowed : isFaxesAllowed,
                (mask & (1 << 5)) != 0 ? original.isBCMAllowed : isBCMAllowed,
                (mask & (1 << 6)) != 0 ? original.isECMAllowed : isECMAllowed,
                (mask & (1 << 7)) != 0 ? original.isICMAllowed : isICMAllowed,
                (mask & (1 << 8)) != 0 ? original.isPhoneRemoteAllowed : isPhoneRemoteAllowed,
                (mask & (1 << 9)) != 0 ? original.isContactsTabAllowed : isContactsTabAllowed,
                (mask & (1 << 10)) != 0 ? original.isContactsIntegrationAllowed : isContactsIntegrationAllowed,
                (mask & (1 << 11)) != 0 ? original.isVoipAllowed : isVoipAllowed,
                (mask & (1 << 12)) != 0 ? original.isNativeVoiceAllowed : isNativeVoiceAllowed,
                (mask & (1 << 13)) != 0 ? original.isVideoCallAllowed : isVideoCallAllowed,
                (mask & (1 << 14)) != 0 ? original.useNetworkCallHistory : useNetworkCallHistory,
                (mask & (1 << 15)) != 0 ? original.isIMAllowed : isIMAllowed,
                (mask & (1 << 16)) != 0 ? original.isGroupIMAllowed : isGroupIMAllowed,
                (mask & (1 << 17)) != 0 ? original.isIntegratedSmsAllowed : isIntegratedSmsAllowed,
                (mask & (1 << 18)) != 0 ? original.isCallJumpAllowed : isCallJumpAllowed,
                (mask & (1 << 19)) != 0 ? original.isPushToCellAllowed : isPushToCellAllowed,
                (mask & (1 << 20)) != 0 ? original.isAttendedCallTransferAllowed : isAttendedCallTransferAllowed,
                (mask & (1 << 21)) != 0 ? original.isCallHoldAllowed : isCallHoldAllowed,
                (mask & (1 << 22)) != 0 ? original.isThreeWayCallingAllowed : isThreeWayCallingAllowed,
                (mask & (1 << 23)) != 0 ? original.isMeetingAllowed : isMeetingAllowed,
                (mask & (1 << 24)) != 0 ? original.supportOver10kLines : supportOver10kLines,
                (mask & (1 << 25)) != 0 ? original.maxNumContacts : maxNumContacts,
                (mask & (1 << 26)) != 0 ? original.maxVoicemailLengthSeconds : maxVoicemailLengthSeconds,
                (mask & (1 << 27)) != 0 ? original.externalLineCode : externalLineCode);
        // The key comes from original whatever the mask, so original must not be null even when
        // mask is 0, and a copy always has the same key as the record it was made from.
        result.key = original.key;
        return result;
    }

    /**
     * Reads other's fields only after instanceof passes, which rules out null and every other
     * type; since the class is final, only a CosOptions can pass. The key and the primitives are
     * compared with ==, externalLineCode with Objects.equals.
     */
    @Override
    public boolean equals(Object other) {
        // Same reference: equal without reading any field.
        if (this == other) return true;
        if (!(other instanceof CosOptions)) return false;
        CosOptions o = (CosOptions) other;
        // The key is compared first, so records with different keys are unequal before any flag is
        // read.
        return key == o.key
                && isVoicemailAllowed == o.isVoicemailAllowed
                && isVoicemailTranscriptionAllowed == o.isVoicemailTranscriptionAllowed
                && isMessageCachingAllowed == o.isMessageCachingAllowed
                && isTrashAllowed == o.isTrashAllowed
                && isFaxesAllowed == o.isFaxesAllowed
                && isBCMAllowed == o.isBCMAllowed
                && isECMAllowed == o.isECMAllowed
                && isICMAllowed == o.isICMAllowed
                && isPhoneRemoteAllowed == o.isPhoneRemoteAllowed
                && isContactsTabAllowed == o.isContactsTabAllowed
                && isContactsIntegrationAllowed == o.isContactsIntegrationAllowed
                && isVoipAllowed == o.isVoipAllowed
                && isNativeVoiceAllowed == o.isNativeVoiceAllowed
                && isVideoCallAllowed == o.isVideoCallAllowed
                && useNetworkCallHistory == o.useNetworkCallHistory
                && isIMAllowed == o.isIMAllowed
                && isGroupIMAllowed == o.isGroupIMAllowed
                && isIntegratedSmsAllowed == o.isIntegratedSmsAllowed
                && isCallJumpAllowed == o.isCallJumpAllowed
                && isPushToCellAllowed == o.isPushToCellAllowed
                && isAttendedCallTransferAllowed == o.isAttendedCallTransferAllowed
                && isCallHoldAllowed == o.isCallHoldAllowed
                && isThreeWayCallingAllowed == o.isThreeWayCallingAllowed
                && isMeetingAllowed == o.isMeetingAllowed
                && supportOver10kLines == o.supportOver10kLines
                && maxNumContacts == o.maxNumContacts
                && maxVoicemailLengthSeconds == o.maxVoicemailLengthSeconds
                && java.util.Objects.equals(externalLineCode, o.externalLineCode);
    }

    /**
     * Hashes the same 29 values that equals compares, key first, so equal records give equal
     * hashes. Objects.hash boxes each primitive into an array and combines them with
     * Arrays.hashCode.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(key, isVoicemailAllowed, isVoicemailTranscriptionAllowed, isMessageCachingAllowed, isTrashAllowed, isFaxesAllowed, isBCMAllowed, isECMAllowed, isICMAllowed, isPhoneRemoteAllowed, isContactsTabAllowed, isContactsIntegrationAllowed, isVoipAllowed, isNativeVoiceAllowed, isVideoCallAllowed, useNetworkCallHistory, isIMAllowed, isGroupIMAllowed, isIntegratedSmsAllowed, isCallJumpAllowed, isPushToCellAllowed, isAttendedCallTransferAllowed, isCallHoldAllowed, isThreeWayCallingAllowed, isMeetingAllowed, supportOver10kLines, maxNumContacts, maxVoicemailLengthSeconds, externalLineCode);
    }

    /**
     * Prints the key and then every value as name=value in declaration order, for example
     * CosOptions(key=0, isVoicemailAllowed=true, and so on; a null externalLineCode prints as
     * null.
     */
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
