/*
 * Toolbar that applies the toolbar_title text style on creation and can install itself as an
 * activity's support action bar with a tinted back or close navigation icon. setUpToolbar handles
 * an AppCompatActivity, and the companion's setUpToolbarForActivity repeats the same steps for an
 * AppCompatDelegateActivity. Both use the shared tinting helper for the icon.
 */
package com.cysadex.common.frontend

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AppCompatDelegateActivity
import max.OverlayBackClickListener

class MaxToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    init {
        setTitleTextAppearance(context, R.style.toolbar_title)
    }
    /**
     * Chooses the navigation icon and its content description: BACK gives the back arrow and CLOSE
     * gives the close icon.
     */
    enum class NavigationButton {
        BACK, CLOSE
    }

    private fun setTintedNavigationIcon(iconId: Int) {
        // Throws if the drawable cannot be loaded. The icon is tinted with BRAND_ICON_TINT_INVERT
        // before it is assigned.
        navigationIcon = context.getDrawable(iconId)!!.also { it.setTint(context.getColor(R.color.BRAND_ICON_TINT_INVERT)) }
    }

    /**
     * Also called by both setup methods for BACK, so the back arrow and its description are set in
     * one place.
     */
    fun setBackNavigation() {
        setTintedNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        setNavigationContentDescription(R.string.back_button_contdesc)
    }

    /**
     * Installs this toolbar as the activity's support action bar and wires navigation clicks to the
     * activity's onBackPressed. Unless setDisplayShowTitleEnabled is true, it turns the title off on
     * activity.supportActionBar, which must then be non-null.
     */
    fun setUpToolbar(activity: AppCompatActivity, titleId: Int, navigationButton: NavigationButton = NavigationButton.BACK,
                     setDisplayShowTitleEnabled: Boolean = false) {
        // Must come first, because supportActionBar is read right after and is non-null only once
        // a toolbar is installed.
        activity.setSupportActionBar(this)

        if (!setDisplayShowTitleEnabled) {
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        setTitle(titleId)
        when (navigationButton) {
            NavigationButton.BACK -> setBackNavigation()
            NavigationButton.CLOSE -> {
                setTintedNavigationIcon(R.drawable.ic_close_white_24dp)
                setNavigationContentDescription(R.string.close_button_contdesc)
            }
        }
        // Set after setSupportActionBar, so this listener, and not any handler installed there,
        // receives navigation clicks.
        setNavigationOnClickListener(BackClickListener(activity))
    }


    companion object {
        /**
         * Same steps as setUpToolbar for an AppCompatDelegateActivity. The bar is reached via getDelegate(), and
         * clicks go to an OverlayBackClickListener instead.
         */
        fun setUpToolbarForActivity(toolbar: MaxToolbar, activity: AppCompatDelegateActivity, titleId: Int, navigationButton: NavigationButton = NavigationButton.BACK,
                                    setDisplayShowTitleEnabled: Boolean = false) {
            activity.getDelegate().setSupportActionBar(toolbar)

            if (!setDisplayShowTitleEnabled) {
                activity.getDelegate().supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
            toolbar.setTitle(titleId)
            when (navigationButton) {
                NavigationButton.BACK -> toolbar.setBackNavigation()
                NavigationButton.CLOSE -> {
                    toolbar.setTintedNavigationIcon(R.drawable.ic_close_white_24dp)
                    toolbar.setNavigationContentDescription(R.string.close_button_contdesc)
                }
            }
            // Same ordering as in setUpToolbar: the delegate's action bar is installed before it
            // is read and before this listener is attached.
            toolbar.setNavigationOnClickListener(OverlayBackClickListener(activity))
        }
    }
}
