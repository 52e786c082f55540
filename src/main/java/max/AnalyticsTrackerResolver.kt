/*
 * Wraps a by-class Koin lookup of AnalyticsTracker in a function object, so it can serve as a lazy
 * initializer.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import kotlin.jvm.internal.Reflection

class AnalyticsTrackerResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> AnalyticsTracker {
    override fun invoke(): AnalyticsTracker {
        // Each call asks the component's container again, then casts.
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            AnalyticsTracker::class.java), null, null) as AnalyticsTracker
    }
}
