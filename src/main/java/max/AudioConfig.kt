package max

/**
 * Audio settings for the SIP engine. With useDeviceProperties, the engine is started with the
 * device's own output frames per buffer and sample rate (AudioManager properties).
 */
class AudioConfig(val useDeviceProperties: Boolean)
