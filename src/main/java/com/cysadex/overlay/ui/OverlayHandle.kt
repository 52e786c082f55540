/*
 * Draws a small draggable handle that floats in its own window and expands the call overlay when
 * tapped. Touches go to a GestureHandler, which calls back refresh while dragging. refresh clamps
 * the point inside the display, caches it and moves the root window; onDragEnd then writes the
 * cached point to the preference store. Reads of the position use that cache, falling back to
 * stored or default values. onFinishInflate must run before any touch or refresh, and setOverlay
 * before refresh, because both dereference their fields with !!.
 */
package com.cysadex.overlay.ui

import org.koin.core.context.GlobalContext

import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.FrameLayout
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlin.math.max
import kotlin.math.min
import max.BaseDialog
import max.ChatViewModel
import max.GestureHandler
import max.OverlayLog
import max.OverlayCallbacks
import max.OverlayController
import max.PreferenceStore
import max.TouchCallbacks
import max.ViewAnimationListener
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Handle that expands the overlay when clicked.  The handle can be dragged around.
 */
class OverlayHandle(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    OverlayCallbacks, TouchCallbacks, KoinComponent {

    /**
     * Used only to measure display bounds; moving the window goes through the overlay dialog's own
     * window manager.
     */
    lateinit private var windowManager: WindowManager

    // Children
    private var defaultIcon: View? = null

    /**
     * Required by refresh; performClick does nothing extra while it is null.
     */
    private var overlay: OverlayController? = null

    /**
     * Created in onFinishInflate; the touch listener and refresh use it with !!.
     */
    private var gestureDetector: GestureHandler? = null

    /** Cached position, in physical pixels */
    private var cachedPosition: Point? = null

    /** Minimum margin from the screen edges.  In physical pixels */
    private val minimumMargin: Int

    /**
     * Width and height come from the same dimension, so the handle is square, and the radius is
     * half the unrounded size.
     */
    private val handleWidth: Int
    private val handleHeight: Int
    private val handleRadius: Float

    init {
        minimumMargin = dimenToPixels(R.dimen.overlay_handle_miminum_margin)
        handleWidth = dimenToPixels(R.dimen.overlay_handle_size)
        handleHeight = dimenToPixels(R.dimen.overlay_handle_size)
        handleRadius = resources.getDimension(R.dimen.overlay_handle_size) / 2
        // Throws at construction if the context provides no window manager.
        windowManager = context.getSystemService(WindowManager::class.java)!!
    }

    /* Get the display bounds, excluding navigation bars and cutouts on API 30 and above. */
    private fun getDisplayBounds(): Rect {
        var displayBounds = Rect()
        // On API 30 and above, navigation bar and cutout insets are subtracted even while hidden;
        // for example, bounds 0,0,1080,2400 with a bottom inset of 126 leave a bottom of 2274.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = windowManager.getCurrentWindowMetrics()
            displayBounds = windowMetrics.getBounds()
            val insets: Insets = windowMetrics
                .getWindowInsets()
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
            displayBounds = Rect(
                displayBounds.left + insets.left,
                displayBounds.top + insets.top,
                displayBounds.right - insets.right,
                displayBounds.bottom - insets.bottom
            )
        } else {
            // Older devices only get the display size, so left and top stay 0 and no insets are
            // removed.
            val displaySize: Point = Point()
            windowManager.getDefaultDisplay().getSize(displaySize)
            displayBounds.right = displaySize.x
            displayBounds.bottom = displaySize.y
        }

        return displayBounds
    }

    /**
     * Gets the saved position.  Or a default position if it hasn't been moved yet.
     * @return Position, physical pixels.
     */
    private fun getSavedPosition(): Point {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        // Puts the handle's right edge default_x from the screen's right edge; for example, a
        // width of 1080, default_x 30 and size 150 give 900. The value is not clamped until
        // refresh runs.
        val defaultX:Int = width -
                dimenToPixels(R.dimen.overlay_handle_default_x) -
                dimenToPixels(R.dimen.overlay_handle_size)
        val defaultY = dimenToPixels(R.dimen.overlay_handle_default_y)

        val store: PreferenceStore = getKoin().get(PreferenceStore::class, null, null)

        val defaultPosition = Point(defaultX, defaultY)
        // These keys are the ones onDragEnd writes; the defaults apply only when nothing has been
        // saved yet.
        val savedX = store.getInt("OVERLAY_HANDLE_X", defaultPosition.x)
        val savedY = store.getInt("OVERLAY_HANDLE_Y", defaultPosition.y)

        return Point(savedX, savedY)
    }

    /** Get pixels for a dimension */
    fun dimenToPixels(resourceId: Int): Int {
        return (getContext().getResources().getDimension(resourceId)).toInt()
    }

    /** Save position */
    override fun onDragEnd(endX: Float, endY: Float) {

        val store: PreferenceStore = getKoin().get(PreferenceStore::class, null, null)
        // Saves the cached point that refresh last clamped, not the raw drop coordinates.
        val myPosition = position

        store.putInt("OVERLAY_HANDLE_X", myPosition.x)
        store.putInt("OVERLAY_HANDLE_Y", myPosition.y)

        // Clears the pressed state set on ACTION_DOWN.
        isPressed = false
    }

    override fun onFinishInflate() {
        defaultIcon = findViewById<View>(R.id.overlay_default_icon)
        gestureDetector = object : GestureHandler(
            handleRadius,
            handleRadius,
            this,
            this
        ) {
            // Compares squared distance against 900, that is 30 squared, to avoid a square root;
            // moves of 18 and 24 give exactly 900 and count as a drag.
            override fun exceedsDragThreshold(ev: MotionEvent, centreX: Float, centreY: Float): Boolean {
                val x = (ev.getRawX() - centreX)
                val y = (ev.getRawY() - centreY)

                // At least 30 pixels away from the centre
                return (x * x + y * y >= 900.0f)
            }
        }

        setOnTouchListener(
            View.OnTouchListener { view, event ->

                when (event.action) {
                    // Returning true claims the gesture, so the later move and up events reach
                    // this listener.
                    MotionEvent.ACTION_DOWN -> {
                        gestureDetector!!.begin(this, event.rawX, event.rawY)
                        isPressed = true
                        true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        gestureDetector!!.handleTouch(event)
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        // A release without a drag counts as a tap and expands the overlay; the
                        // final event still goes to the handler if it is tracking.
                        if (!gestureDetector!!.hasDragged()) {
                            performClick()
                        }
                        if (gestureDetector!!.isTracking()) {
                            gestureDetector!!.handleTouch(event)
                        }
                        isPressed = false
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        var handled = false
                        if (gestureDetector!!.isTracking()) {
                            // The move returns true only when the handler intercepts it; otherwise
                            // the handler processes the move itself.
                            handled = gestureDetector!!.interceptTouch(event)
                            if (!handled) {
                                gestureDetector!!.handleTouch(event)
                            }
                        }
                        handled
                    }
                    else -> {
                        // Any other action, including a second finger's pointer-down, which
                        // carries index bits in action, cancels tracking.
                        gestureDetector!!.cancel()
                        false
                    }
                }
            })
        super.onFinishInflate()
    }

    /** Update position as we know it (without writing it back to user preferences yet). */
    override fun refresh() {
        // Current gesture coordinates are truncated to whole pixels before clamping.
        var newX = gestureDetector!!.getCurrentX().toInt()
        var newY = gestureDetector!!.getCurrentY().toInt()

        val displayBounds = getDisplayBounds()
        val leftLimit = displayBounds.left + minimumMargin
        val topLimit = displayBounds.top + minimumMargin
        val rightLimit = displayBounds.right - handleWidth - minimumMargin
        val bottomLimit = displayBounds.bottom - handleHeight - minimumMargin
        // Clamps within the margins; for example, a right bound of 1080, a width of 150 and a
        // margin of 16 give a right limit of 914, so x 1000 becomes 914 and x -5 becomes the left
        // limit.
        newX = max(leftLimit, min(rightLimit, newX))
        newY = max(topLimit, min(bottomLimit, newY))

        // The cache is updated before the window moves, so position and onDragEnd see the clamped
        // value.
        cachedPosition = Point(newX, newY)

        // The cast throws unless the root view was added to a window with WindowManager layout
        // params.
        val params = rootView.layoutParams as WindowManager.LayoutParams
        params.x = newX
        params.y = newY
        val dialog: BaseDialog = overlay!!
        dialog.windowManager.updateViewLayout(rootView, params)
        invalidate()
    }

    val position: Point
        /** Get position (from cache, if there is one, otherwise from persistent storage).
         * Position is in physical pixels */
        get() {
            // Storage is read at most once; after that the cache, kept current by refresh, always
            // wins.
            if (cachedPosition == null) {
                cachedPosition = getSavedPosition()
            }

            return cachedPosition!!
        }

    /**
     * Each read goes through position, so the first read may load from the preference store.
     */
    val positionX: Int
        /** Get current x position.  Physical pixels */
        get() = position.x

    val positionY: Int
        /** Get current y position.  Physical pixels */
        get() = position.y

    /** Sets call overlay that we animate when the user clicks the handle */
    fun setOverlay(inCallOverlay: OverlayController) {
        // performClick expands this overlay, and refresh moves its window.
        overlay = inCallOverlay
    }

    override fun performClick(): Boolean {
        // Acts only when collapsed. It refreshes the IM contact value, counts one active
        // animation, starts the bar animation and marks the overlay expanded at once, so repeated
        // taps do not restart the expansion.
        overlay?.let { overlay ->
            if (!overlay.expanded) {
                OverlayLog.LOG.info("Expand overlay")
                val v = overlay.overlayViewModel
                ChatViewModel.LOG.debug("Refresh isSignedInToIm value with latest value")
                v.imContactLive.update(v.isImEnabled())
                overlay.activeAnimationCount.incrementAndGet()
                overlay.transitionCount.set(1)
                overlay.animateBarToHandle(true, ViewAnimationListener(overlay))
                overlay.expanded = true
            }
        }

        // The result of super is ignored, and the method always reports the click as handled.
        super.performClick()
        return true
    }

    /**
     * Uses the global Koin context, so Koin must be started before any preference lookup.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }
}
