package max

// Mode 0 hands each element its saved state back, mode 1 stores each element's new state
class ThreadContextFolder(val mode: Int) : Function2<ArgumentBuffer, Continuation2.Element, ArgumentBuffer> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(buffer: ArgumentBuffer, element: Continuation2.Element): ArgumentBuffer {
        // Each mode advances count once per ThreadContextElement. values needs one slot per
        // element, and both folds must visit elements in the same order.
        if (this.mode == 0) {
            if (element !is ThreadContextElement<*>) return buffer
            (element as ThreadContextElement<Any?>).z(buffer.owner, buffer.values[buffer.count++])
        } else {
            if (element !is ThreadContextElement<*>) return buffer
            buffer.values[buffer.count++] = (element as ThreadContextElement<Any?>).a0(buffer.owner)
        }
        return buffer
    }

    companion object {
          @JvmField val restoreState: ThreadContextFolder = ThreadContextFolder(0)
          @JvmField val updateState: ThreadContextFolder = ThreadContextFolder(1)
    }
}
