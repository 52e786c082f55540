/*
 * Builds Koin parameters that hold the adapter's context. Kinds 0 and 1 give the same result, and
 * any other kind throws NullPointerException.
 */
package max

import org.koin.core.parameter.parametersOf

internal class ConfigValueSupplier(
    private val kind: Int,
    private val owner: MessageCursorAdapter
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> parametersOf(owner.context)
        1 -> parametersOf(owner.context)
        else -> throw NullPointerException()
    }
}
