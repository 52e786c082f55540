/*
 * A ViewPager whose swipe paging can be switched off. While pagingEnabled is false, both touch
 * handlers report the event as unhandled without passing it to ViewPager, so no page drag starts.
 */
package com.cysadex.util.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipePager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var pagingEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled) super.onTouchEvent(event) else false
    }
}
