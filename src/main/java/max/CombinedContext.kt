/*
 * Implements a coroutine context as a left-leaning chain: each node holds one element plus a left
 * context, which is either another node or a single element. Lookups walk from the newest element
 * leftwards, while fold visits from the leftmost element outwards. plus rebuilds the chain by
 * removing each incoming key and appending it again, and it keeps any continuation interceptor on
 * the outermost node so that it is found first.
 */
package max

import java.io.Serializable

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: Element
) : CoroutineContext, Serializable {

    /**
     * Starts at 2 because the innermost node holds two elements. For example, ((A, B), C) returns
     * 2, then 3 when it steps to (A, B), and stops at A.
     */
    private fun size(): Int {
        var cur = this
        var size = 2
        while (true) {
            cur = (cur.left as? CombinedContext) ?: return size
            size++
        }
    }

    /**
     * Equal sizes and every element of this context found in the other mean both hold the same
     * elements, whatever their order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext || other.size() != size()) return false
        // Every element of this context must be present in the other one.
        var cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left is assumed to be a single Element, not an empty context.
                val last = next as Element
                return other[last.key] == last
            }
        }
    }

    /**
     * Recursion sums the hashes of all elements, so the result ignores order, consistent with
     * equals.
     */
    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }

    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) cur = next else return next[key]
        }
    }

    /**
     * If this node's element has the key, the whole left side is returned unchanged.
     */
    override fun minusKey(key: Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left means the key was absent, so the same instance comes back and
            // callers can test by identity.
            newLeft === left -> this
            // Collapses to the lone element rather than wrapping an empty context.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    /**
     * For example, (Job + Interceptor) + Name gives ((Job, Name), Interceptor). Name is absent,
     * the interceptor is lifted out and Name goes between.
     */
    override fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyCoroutineContext) this else context.fold(this as CoroutineContext) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyCoroutineContext) element else {
                val interceptor = removed[ContinuationInterceptor.Key]
                if (interceptor == null) CombinedContext(removed, element) else {
                    val left = removed.minusKey(ContinuationInterceptor.Key)
                    if (left === EmptyCoroutineContext) CombinedContext(element, interceptor) else
                        CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }
    }

    /**
     * Elements print comma-separated in fold order inside brackets, leftmost first.
     */
    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
