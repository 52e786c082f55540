/*
 * Wraps a by-class Koin lookup of SessionViewModel in a function object; LifecycleLoggingActivity
 * passes it to lazy for its session.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Reflection

class SessionResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> SessionViewModel {
    override fun invoke(): SessionViewModel {
        // The component's getKoin decides which container answers.
        return component.getKoin().get(Reflection.getOrCreateKotlinClass(
            SessionViewModel::class.java), null, null) as SessionViewModel
    }
}
