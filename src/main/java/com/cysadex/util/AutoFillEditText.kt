/*
 * Edit text that notifies one optional listener after the framework autofills it, through either
 * the single-value or the multi-value call, once super has applied the value.
 */
package com.cysadex.util

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.autofill.AutofillValue
import androidx.appcompat.widget.AppCompatEditText

class AutoFillEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    /**
     * When null, autofill is applied with no callback.
     */
    private var listener: AutoFillListener? = null

    fun setAutoFillListener(listener: AutoFillListener?) {
        this.listener = listener
    }

    override fun autofill(value: AutofillValue?) {
        super.autofill(value)
        this.listener?.onAutoFill()
    }

    override fun autofill(values: SparseArray<AutofillValue>) {
        super.autofill(values)
        this.listener?.onAutoFill()
    }

    interface AutoFillListener {
        fun onAutoFill()
    }
}
