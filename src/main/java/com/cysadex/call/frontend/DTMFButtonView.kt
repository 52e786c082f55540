package com.cysadex.call.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class DTMFButtonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Return the number value of this button
     */
    val numberValue: String?

   init {
        // Inflate the view layout
       LinearLayout.inflate(context, R.layout.in_call_dtmf_btn, this)

       // Read any attributes from our custom XML attributes
       val attributes = context.obtainStyledAttributes(attrs, R.styleable.DTMFButtonView)

       // Pull out the values of the attributes we care about (if we don't have one, ignore it)
       numberValue        = attributes.getString(3)
       // The indexes are positions within the DTMFButtonView styleable, so they must match that
       // attribute order.
       val hideTextIfNull = attributes.getBoolean(0, false)
       val lettersValue   = attributes.getString(1)
       val displayValue   = attributes.getString(2)

       // The text shown for the number defaults to the number value itself
       val numberText = if (displayValue != null) displayValue else numberValue

       val buttonNumber: TextView = findViewById(R.id.ctd_button_number)
       val buttonText:   TextView = findViewById(R.id.ctd_button_text)

       // Set the visual attributes
       buttonNumber.text = numberText
       // Accessibility uses the number value even when a different display value is shown.
       buttonNumber.contentDescription = numberValue

       buttonText.text = lettersValue
       // joinToString uses ", " by default, so "ABC" becomes "A, B, C".
       buttonText.contentDescription = if (null != lettersValue) lettersValue.asIterable().joinToString() else null
       // A null or empty letters value hides the text only when hideTextIfNull is set; otherwise
       // an empty view stays visible.
       if (hideTextIfNull && (null == lettersValue || 0 == lettersValue.length)) {
           buttonText.visibility = View.GONE
       }

       // Recycle the attributes object
       attributes.recycle()
    }
}
