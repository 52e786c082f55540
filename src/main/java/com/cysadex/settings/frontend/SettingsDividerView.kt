/*
 * A plain View with no behaviour of its own, usable from layout XML.
 */
package com.cysadex.settings.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SettingsDividerView(context: Context, attrs: AttributeSet) : View(context, attrs)
