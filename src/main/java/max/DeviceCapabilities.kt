package max

/**
 * Device capabilities looked up from Koin by VoipCallTracker when it is made. No members are used by
 * its callers.
 */
class DeviceCapabilities
