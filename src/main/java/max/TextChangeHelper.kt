package max

/** Text watcher for screens that only re-check their state on each change. */
object TextChangeHelper {
    /** Calls the function with the new text on each change. */
    class Watcher(onTextChanged: (String) -> Unit) : TextChangedWatcher(onTextChanged = onTextChanged)
}
