package com.cysadex.main.frontend

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.BottomNavLayoutListener

/*
 * Provide subclass of AHBottomNavigation so that we can apply specific themes
 * and style to the bottom nav bar
 */
class BrandedBottomNavigation(context: Context, attrs: AttributeSet?) : AHBottomNavigation(context, attrs) {
    /**
     * All colours come from brand resources, so each brand's look is set in resources, not here.
     */
    init {
        setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        setNotificationBackgroundColor(context.getColor(R.color.TAB_NOTIFY_COLOR))
        setDefaultBackgroundColor(context.getColor(R.color.BRAND_TAB_BAR_BACKGROUND_COLOR))
        setAccentColor(context.getColor(R.color.BRAND_TAB_BAR_ACTIVE_ITEM_COLOR))
        setInactiveColor(context.getColor(R.color.BRAND_TAB_BAR_INACTIVE_ITEM_COLOR))

        // The listener is attached only when the brand locks item text colour, and it runs on
        // every layout change of this view.
        if (context.resources.getBoolean(R.bool.BRAND_LOCK_TAB_BAR_ITEM_TEXT_COLOR)) {
            this.addOnLayoutChangeListener(BottomNavLayoutListener(this))
        }
    }

    /** The row that holds the item views, once the items are laid out. */
    val itemContainer: LinearLayout?
        get() = getViewAtPosition(0)?.parent as? LinearLayout

    companion object {
        const val defaultState = 0
    }
}
