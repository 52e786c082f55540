package max

import android.text.Editable

/** Single-function text watchers, all built on TextChangedWatcher. */
object TextWatchers {
    /** Calls the function with the editable after each change. */
    class TextWatcherAdapter(afterTextChanged: (Editable?) -> Unit) : TextChangedWatcher(afterTextChanged = afterTextChanged)

    /** Calls the function with the text after each change. */
    class AfterTextChangedWatcher(afterTextChanged: (String) -> Unit) :
        TextChangedWatcher(afterTextChanged = { afterTextChanged(it?.toString() ?: "") })

    /** Calls the function with the new text on each change. */
    class OnTextChanged(onTextChanged: (CharSequence) -> Unit) : TextChangedWatcher(onTextChanged = onTextChanged)

    /** Calls the function with the new text on each change. */
    class SimpleTextWatcher(onTextChanged: (CharSequence) -> Unit) : TextChangedWatcher(onTextChanged = onTextChanged)
}
