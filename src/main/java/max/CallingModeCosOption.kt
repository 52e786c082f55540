package max

import org.koin.core.component.KoinComponent

/**
 * This class holds the various calling mode options that are possible based on the
 * user's CoS theme.
 */
data class CallingModeCosOption private constructor(
    val supportsVoip: Boolean,
    val supportsNativeVoice: Boolean,
    val supportsCallback: Boolean) : KoinComponent
{
    // The companion is a KoinComponent so load() can reach getKoin() without an instance.
    companion object : KoinComponent
    {
        val logger = TaggedLogger(CallingModeCosOption::class.java)

        /**
         * Retrieve a representation of the Calling Mode CoS themes that are possible
         */
        fun load(): CallingModeCosOption
        {
            val cosFeatureGate: CosFeatureGate = getKoin().get()
            // The four derived flags below are fixed from these three values at construction. At
            // most one of them is true, and when all three inputs are false, none is true.
            val callingMode = CallingModeCosOption(
                supportsVoip = cosFeatureGate.isVoipCallingEnabled(),
                supportsNativeVoice = cosFeatureGate.isNativeVoiceActive(),
                supportsCallback = cosFeatureGate.isVoipOnlyEnabled())

            // The data class toString includes all three flags in this log line.
            logger.info("Got calling mode CoS option: $callingMode")

            return callingMode
        }
    }

    // True if the CoS theme specifies that VoIP is available but native calling is not available.
    val voipOnly =
        supportsVoip && !supportsNativeVoice

    // True if the CoS theme specifies that native calling is available but VoIP is not available
    val nativeVoiceOnly =
        supportsNativeVoice && !supportsVoip

    // True if the CoS theme specifies that native calling and VoIP are available
    val voipAndNative =
        supportsVoip && supportsNativeVoice

    // True if Call From is available but no outgoing call method is directly available.
    val callbackOnly =
        supportsCallback && !supportsVoip && !supportsNativeVoice
}
