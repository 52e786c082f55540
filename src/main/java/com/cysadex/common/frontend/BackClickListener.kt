package com.cysadex.common.frontend

import android.view.View
import max.l2

class BackClickListener(private val activity: l2): View.OnClickListener {
    override fun onClick(view: View?) {
        // The clicked view is ignored. Every click acts as a back press on the activity.
        activity.onBackPressed()
    }
}
