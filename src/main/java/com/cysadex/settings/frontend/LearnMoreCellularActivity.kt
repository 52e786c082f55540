/*
 * Shows an explanation of outgoing cellular calls with the brand name filled in. Once the app
 * service connects, it observes the calling-mode LiveData through a CallingModeObserver that
 * receives this activity.
 */
package com.cysadex.settings.frontend

import org.koin.androidx.viewmodel.ext.android.getViewModel

import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.android.synthetic.main.activity_learn_more_cellular.*
import max.AppServiceBindingActivity
import max.CallingModeObserver
import max.CallingModeViewModel

class LearnMoreCellularActivity : AppServiceBindingActivity() {

    /**
     * Created on first access without locking. It is first touched in onServiceConnected, after
     * onCreate has set up the view.
     */
    val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<CallingModeViewModel>() as CallingModeViewModel
    }
    private val viewModel: CallingModeViewModel
        get() = viewModelLazy.value

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_learn_more_cellular)
        learnMoreCellularToolbar.setUpToolbar(this, R.string.learn_more_cellular_activity_title,
                MaxToolbar.NavigationButton.CLOSE
        )

        val brandName = getString(R.string.BRAND_NAME)
        learnMoreCellularOutgoingText.text = getString(R.string.learn_more_cellular_outgoing_content, brandName)
    }

    public override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        super.onServiceConnected(className, service)
        // The observer is attached here, not in onCreate, so it starts only once the service
        // connection exists.
        viewModel.callingModeLiveData.observe(this, CallingModeObserver(this))
    }
}
