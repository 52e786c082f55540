/*
 * Abstract base whose a() returns -1 unless a subclass overrides it.
 */
package max

abstract class l44 {

    open fun a(): Long {
        return -1
    }

    abstract fun b(): d44?

    abstract fun c(target: j84)

    companion object {
    }
}
