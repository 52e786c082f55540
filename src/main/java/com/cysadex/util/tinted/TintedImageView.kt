package com.cysadex.util.tinted

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * A simple extension of ImageView that tints its image with the brand icon colour, re-applying the tint
 * whenever the image resource changes.
 */
open class TintedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * This runs inside the superclass construction, so a subclass override of refreshTint is
     * called before the subclass's own property initialisers have run.
     */
    init {
        // Initialise the tint colour (as "brand" by default)
        refreshTint()
    }

    open fun refreshTint() {
        setTintColor(R.color.BRAND_ICON_TINT)
    }

    /**
     * Reapplies refreshTint's current choice of colour after each resource change.
     */
    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        refreshTint()
    }

    /**
     * Takes a colour resource id, not a colour value. SRC_IN paints that colour only where the
     * image is opaque, which keeps the icon's shape.
     */
    fun setTintColor(color: Int) {
        setColorFilter(context.getColor(color), PorterDuff.Mode.SRC_IN)
    }
}
