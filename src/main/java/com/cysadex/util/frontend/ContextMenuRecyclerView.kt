/*
 * When a view inside a list item asks for a context menu, the recycler finds the item that holds
 * it and records that item's adapter position and item id in a RecyclerContextMenuInfo. It then
 * lets the framework show the menu for the item view. getContextMenuInfo hands that record to
 * whatever builds or handles the menu, so it always describes the most recent successful long
 * press.
 */
package com.cysadex.util.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A Recycler View whose children extend the bare minimum functionality that allows for context menus to be shown when
 * an item in the view is long pressed.
 */
class ContextMenuRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    /**
     * Overwritten on each long press that resolves to an adapter position; returned unchanged by
     * getContextMenuInfo.
     */
    private var mContextMenuInfo: ContextMenu.ContextMenuInfo? = null

    class RecyclerContextMenuInfo(
        val position: Int,
        val id: Long) : ContextMenu.ContextMenuInfo {
        override fun toString(): String {
            return "RecyclerContextMenuInfo(position=$position, id=$id)"
        }

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is RecyclerContextMenuInfo -> false
                else -> position == other.position && id == other.id
            }
        }

        override fun hashCode(): Int {
            return 31 * position + id.hashCode()
        }
    }

    override fun getContextMenuInfo(): ContextMenu.ContextMenuInfo? {
        return mContextMenuInfo
    }

    override fun showContextMenuForChild(originalView: View): Boolean {
        val longPressPosition = originalView.parent.let {
            getChildAdapterPosition((it as? ViewGroup)!!)
        }

        // A negative position means the item has no adapter position, so no menu is shown and the
        // previous info stays in place.
        if (longPressPosition >= 0) {
            val longPressId = adapter!!.getItemId(longPressPosition)
            mContextMenuInfo = RecyclerContextMenuInfo(longPressPosition, longPressId)
            return super.showContextMenuForChild((originalView.parent as? ViewGroup)!!)
        }

        return false
    }
}
