/*
 * Image view whose shape, supplied to ShapeImageView through createShape, is a ShapeView built
 * from the raw resource bitten_pie.
 */
package com.cysadex.common.frontend

import android.content.Context
import android.util.AttributeSet
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.Shape
import max.ShapeImageView
import max.ShapeView

class BittenPieImageView(context: Context, attrs: AttributeSet) : ShapeImageView(context, attrs) {
    override fun createShape(): Shape {
        return ShapeView(R.raw.bitten_pie)
    }
}
