package com.cysadex.callmanager.frontend

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import max.SimpleIcmSettings
import max.TaggedLogger

/**
 * This view displays the user's current ICM state, and allows the user to choose a new one.
 */
class CallManagerStateSelector(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    /**
     * Only direct children of type CallManagerStatusRowNotTinted are visited. Rows whose
     * profileName equals the profile's name are checked and all others are unchecked, so a null
     * name never matches.
     */
    fun setCorrectSelection(profile: SimpleIcmSettings.Profile) {
        val numChildren = childCount
        for (i in 0 until numChildren) {
            val childView = getChildAt(i)
            if (childView is CallManagerStatusRowNotTinted) {
                val statusRow = childView
                statusRow.setSelected(profile.name == statusRow.profileName)
            }
        }
    }

    companion object {
        val logger = TaggedLogger(CallManagerStateSelector::class.java)
    }
}
