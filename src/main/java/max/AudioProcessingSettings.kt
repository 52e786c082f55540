package max

/**
 * Which echo cancelling, gain control and noise suppression the call audio uses: the device's
 * effects on the recorder (hardware) and/or the SIP engine's own (software).
 */
data class AudioProcessingSettings(
    @JvmField val hardwareProcessing: Boolean,
    @JvmField val softwareProcessing: Boolean
)
