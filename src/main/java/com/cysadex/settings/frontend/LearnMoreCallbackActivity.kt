/*
 * Shows a static explanation of callback calling, with the brand name inserted into the content
 * string and a close button in the toolbar.
 */
package com.cysadex.settings.frontend

import android.os.Bundle
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.android.synthetic.main.activity_learn_more_callback.*
import max.AppServiceBindingActivity

class LearnMoreCallbackActivity : AppServiceBindingActivity() {
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_learn_more_callback)
        learnMoreCallbackToolbar.setUpToolbar(this, R.string.learn_more_callback_activity_title,
                MaxToolbar.NavigationButton.CLOSE
        )

        // The brand name is passed as the content string's format argument.
        learnMoreCallbackContent.text = getString(R.string.learn_more_callback_content, getString(R.string.BRAND_NAME))
    }
}
