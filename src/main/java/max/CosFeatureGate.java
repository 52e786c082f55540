package max;

/**
 * Which client features the class of service and PPS data allow. AccountSettings is the
 * implementation; AccountSettingsAsCosFeatureGate_Factory registers it under this type.
 */
public interface CosFeatureGate {
    CosSettings getCosSettings();

    int getMaxConcurrentCalls();

    boolean isRegistrationRequired();

    boolean isCallRecordingAllowed();

    boolean isConferenceAllowed();

    boolean isPushEnabled();

    boolean isAnyCallingFeatureEnabled();

    boolean isCallingAvailable();

    boolean isCallWaitingEnabled();

    boolean isCallForwardingEnabled();

    boolean isSmsEnabled();

    boolean isVoicemailEnabled();

    boolean isCellularOnlyAllowed();

    boolean isWifiCallingActive();

    boolean isEmergencyAllowed();

    boolean isDndEnabled();

    boolean isCallHistoryEnabled();

    boolean isNativeVoiceActive();

    boolean isVoipOnlyEnabled();

    boolean isMultiLineEnabled();

    boolean isHdVoiceEnabled();

    boolean isVideoCallingEnabled();

    boolean isCallBarringEnabled();

    boolean isVoipCallingEnabled();
}
