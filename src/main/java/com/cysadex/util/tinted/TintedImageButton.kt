package com.cysadex.util.tinted

import android.content.Context
import android.util.AttributeSet
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Uses the brand tint while enabled and the disabled colour otherwise.
 */
class TintedImageButton(context: Context, attrs: AttributeSet?) : TintedImageView(context, attrs) {
    /** Drives the tint only; set apart from isEnabled by callers that keep the button clickable. */
    var active: Boolean = isEnabled

    init {
        refreshTint()
    }

    override fun refreshTint() {
        if (this.active) {
            setTintColor(R.color.BRAND_ICON_TINT)
        } else {
            setTintColor(R.color.disabled)
        }
    }

    /**
     * The tint is recomputed on every enabled change, so callers never need to refresh it
     * themselves.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.active = enabled
        refreshTint()
    }
}
