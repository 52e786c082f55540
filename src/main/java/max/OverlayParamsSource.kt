package max

/**
 * The user's in-call overlay choice, saved as "OVERLAY_ENABLED" by the calling mode settings.
 */
class OverlayParamsSource {
    val isOverlayEnabled: Boolean
        get() = AccountTypes.getBoolean("OVERLAY_ENABLED", false)
}
