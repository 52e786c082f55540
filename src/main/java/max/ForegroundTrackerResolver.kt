package max

import com.cysadex.common.ForegroundTracker

/**
 * Resolves ForegroundTracker from the component's Koin. Qualifier and parameters are always
 * ignored.
 */
class ForegroundTrackerResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> ForegroundTracker {
    override fun invoke(): ForegroundTracker {
        return component.getKoin().a.a().a(Reflection.getOrCreateKotlinClass(
            ForegroundTracker::class.java), null, null) as ForegroundTracker
    }
}
