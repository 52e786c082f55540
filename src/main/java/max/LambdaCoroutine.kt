package max

import kotlin.coroutines.Continuation

/**
 * Runs a suspending lambda with a receiver as a restricted coroutine, invoking it once and then
 * returning the result it resumes with.
 */
public class LambdaCoroutine<R, T>(
    public val completion: Continuation<T>,
    parentCompletion: Continuation<Any?>,
    public val block: suspend R.() -> T,
    public val receiver: R,
) : RestrictedContinuation(parentCompletion) {
    public var label: Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // The label moves on before the block runs. If the block suspends, the next
                // resumption takes branch 1 and returns its value. Any later resumption throws.
                label = 1
                result.getOrThrow()
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
}
