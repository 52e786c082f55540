/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, touch interception
 * and touch handling both return false and scrollTo calls are dropped, so the pager neither reacts
 * to swipes nor moves until setPagingEnabled(true) is called.
 */
package com.cysadex.meeting.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MeetingInviteViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Starts true, so the pager acts as a plain ViewPager until disabled.
     */
    private var pagingEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.pagingEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun scrollTo(x: Int, y: Int) {
        // Scrolling is ignored while paging is disabled.
        if (this.pagingEnabled) {
            super.scrollTo(x, y)
        }
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.pagingEnabled = enabled
    }

}
