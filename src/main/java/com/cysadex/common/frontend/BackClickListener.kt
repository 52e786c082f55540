/*
 * Forwards every click to the activity's onBackPressed, whichever view was clicked; the view
 * argument is ignored.
 */
package com.cysadex.common.frontend

import android.view.View
import androidx.appcompat.app.AppCompatActivity

class BackClickListener(private val activity: AppCompatActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}
