/*
 * Wraps a Koin lookup of RingtonePicker in a function object that can serve as a lazy initializer.
 */
package max

import org.koin.core.qualifier.Qualifier
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

class RingtonePickerResolver(private val component: KoinComponent, qualifier: Qualifier?, parameters: (() -> Any?)?) : () -> RingtonePicker {
    override fun invoke(): RingtonePicker {
        return component.getKoin().get(RingtonePicker::class, null, null)
    }
}
