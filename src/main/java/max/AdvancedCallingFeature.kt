package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Whether the calling mode screen offers advanced options for a mode without native voice: they
 * hold the Call From (callback) choice, so they are available when the CoS allows callback.
 */
class AdvancedCallingFeature : KoinComponent {
    fun isAvailable(): Boolean = get<CosFeatureGate>().isVoipOnlyEnabled()
}
