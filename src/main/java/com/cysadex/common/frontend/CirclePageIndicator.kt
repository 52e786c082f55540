/*
 * Draws one circle per adapter page of the attached ViewPager in a horizontally centred row. The
 * selected circle is drawn at full alpha and the others at 179 of 255. The view must be registered
 * as the pager's OnPageChangeListener. onPageScrolled and onPageSelected store the position and
 * invalidate, and onDraw turns that stored state into the highlighted index.
 */
package com.cysadex.common.frontend

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.PageSelectionListener
import max.TaggedLogger

/**
 * Displays a series of circles, and highlight the one corresponding to the viewing page in a ViewPager
 */
class CirclePageIndicator(context: Context, attrs: AttributeSet) : View(context, attrs), ViewPager.OnPageChangeListener {
    var viewPager: ViewPager? = null
    private var currentPage = 0
    private var pageOffsetPixels = 0
    /**
     * Must be set before any page is selected, since onPageSelected forwards to it with !! and
     * throws if it is null.
     */
    var pageSelectionListener: PageSelectionListener? = null
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private val selectedPaint: Paint
    private val unselectedPaint: Paint

    init {
        selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.BRAND_ICON_TINT_INVERT)
            alpha = 255
        }
        unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.BRAND_ICON_TINT_INVERT)
            alpha = 179
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // In the layout editor these defaults give five circles with the first highlighted. With
        // no pager or adapter, a single highlighted circle is drawn.
        var pageCount = 5
        var currentPageSelected = 0
        if (isInEditMode) {
            currentPageSelected = 0
        } else if (viewPager != null && viewPager!!.adapter != null) {
            pageCount = viewPager!!.adapter!!.count
            // Integer division, so the highlight moves only once the pager reports the next
            // position. For example, position 1 with 300 px scrolled of a 720 px page gives 1 + 0
            // = 1.
            currentPageSelected = currentPage + pageOffsetPixels / viewPager!!.width
        } else {
            logger.warn("No view pager $viewPager")
            pageCount = 1
        }

        // Starts left of centre so the row is centred. With width 200, three pages and a step of
        // 24, x = 100 - 24 = 76, so the circles sit at 76, 100 and 124, each at y equal to the
        // radius.
        var x = width / 2f - (pageCount - 1) * CIRCLE_WIDTH_AND_SEPARATION / 2f
        for (i in 0 until pageCount) {
            canvas.drawCircle(x, CIRCLE_RADIUS, CIRCLE_RADIUS, if (i==currentPageSelected) selectedPaint else unselectedPaint)
            x += CIRCLE_WIDTH_AND_SEPARATION
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }

    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {
        currentPage = position
        pageOffsetPixels = positionOffsetPixels
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // Do not refresh circles whilst scroll is in progress.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position
            invalidate()
        }
        pageSelectionListener!!.onPageSelected(position)
    }

    companion object {
        private val logger = TaggedLogger(CirclePageIndicator::class.java)

        private const val CIRCLE_RADIUS = 8f
        private const val CIRCLE_SEPARATION = 8f
        private const val CIRCLE_WIDTH_AND_SEPARATION =
            2 * CIRCLE_RADIUS + CIRCLE_SEPARATION
    }
}
