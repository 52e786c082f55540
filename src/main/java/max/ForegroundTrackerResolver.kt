/*
 * Supplies ForegroundTracker from the component's Koin container as a function object;
 * LifecycleLoggingActivity passes it to lazy.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Reflection

import com.cysadex.common.ForegroundTracker

class ForegroundTrackerResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> ForegroundTracker {
    override fun invoke(): ForegroundTracker {
        // The component decides which container answers, through its getKoin.
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            ForegroundTracker::class.java), null, null) as ForegroundTracker
    }
}
