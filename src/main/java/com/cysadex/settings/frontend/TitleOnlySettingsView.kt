/*
 * Settings row that works like SettingsView but uses a different layout, supplied through the
 * layoutResource override.
 */
package com.cysadex.settings.frontend

import android.content.Context
import android.util.AttributeSet
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class TitleOnlySettingsView(context: Context, attrs: AttributeSet) : SettingsView(context, attrs) {

    override val layoutResource: Int
        get() = R.layout.title_only_settings_view
}
