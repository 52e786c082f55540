package max

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher that hands each change to functions: the new text as a string, and the editable
 * once the change is done. Either may be left out.
 */
open class TextChangedWatcher(
    onTextChanged: (String) -> Unit = {},
    afterTextChanged: (Editable?) -> Unit = {}
) : TextWatcher {
    private val textListener = onTextChanged
    private val afterListener = afterTextChanged

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        textListener(s?.toString() ?: "")
    }

    override fun afterTextChanged(s: Editable?) {
        afterListener(s)
    }
}
