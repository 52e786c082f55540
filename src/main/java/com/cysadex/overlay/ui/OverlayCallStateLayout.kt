/*
 * Declares a RelativeLayout subclass with no added behaviour, built from XML attributes.
 */
package com.cysadex.overlay.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class OverlayCallStateLayout(context: Context, attrs: AttributeSet) :
        RelativeLayout(context, attrs)
