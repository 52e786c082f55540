package max

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText

/**
 * The dialer's number field: the text shrinks from the size set in the layout as the number gets
 * wider than the field, down to minTextSize (in pixels).
 */
class ResizingEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    private val maxTextSize: Float = textSize
    private val measurePaint = Paint()

    var minTextSize: Float = maxTextSize
        set(value) {
            field = value
            resizeText()
        }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        resizeText()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resizeText()
    }

    private fun resizeText() {
        // Runs from the superclass constructor too, before the fields are set.
        @Suppress("SENSELESS_COMPARISON")
        if (measurePaint == null) return
        val available = width - paddingLeft - paddingRight
        val content = text?.toString() ?: ""
        if (available <= 0 || content.isEmpty()) {
            if (textSize != maxTextSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize)
            return
        }
        measurePaint.set(paint)
        measurePaint.textSize = maxTextSize
        val wanted = measurePaint.measureText(content)
        val size = if (wanted <= available) maxTextSize
            else (maxTextSize * available / wanted).coerceAtLeast(minTextSize.coerceAtMost(maxTextSize))
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
