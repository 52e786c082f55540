package com.cysadex.overlay.ui

import org.koin.core.context.GlobalContext

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AnalyticsTracker
import max.DragController
import max.FavouriteDragListener
import max.OverlayFavouritesAdapter
import max.OverlayLog
import max.NativeCellCaller
import max.OverlayCallbacks
import max.OverlayController
import max.Toaster
import max.TouchCallbacks
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Overlay bar layout that handles dragging favourites into the call area.
 */
class OverlayLayout (context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs), FavouriteDragListener, OverlayCallbacks, TouchCallbacks,
    KoinComponent {

    /**
     * The in-call overlay, set by setOverlayMaster.
     */
    private var overlay: OverlayController? = null

    /**
     * Bar contents; its right edge bounds the call area.
     */
    private var barContents: View? = null

    /** Favourite information for drag'n'drop */
    private var favouriteNumber: String? = null

    /** Radius of the dragged 'avatar' view */
    private val avatarRadius = context.getResources()
            .getDimension(R.dimen.main_avatar_image_size) / 2

    /** Tracks dragging of favourite avatars */
    private val dragController = DragController(
            this, avatarRadius, avatarRadius,
            this, this)

    private var recyclerView: RecyclerView? = null

    /**
     * Cancel any drag in progress
     */
    override fun reset() {
        dragController.cancel()
        favouriteNumber = null
    }

    /**
     * Called to finish the drop operation.  If the favourite was dropped
     * into the call area, a call is started.
     *
     * @param   endX
     *      EndX in absolute coords.
     *
     * @param   endY
     *      EndY in absolute coords.
     */
    override fun onDragEnd(endX: Float, endY: Float) {
        val log = OverlayLog.LOG
        log.info("Dropped avatar at $endX, $endY")

        val avatar = dragController.getDraggedView()

        val barWidth = context.getResources()
                .getDimension(R.dimen.overlay_bar_width).toInt()

        // The call area lies to the left of the bar, starting barWidth before the right edge of
        // barContents. This needs onFinishInflate to have run first.
        val startCallLeft = barContents!!.right - barWidth

        // Example: a right edge of 1000 and barWidth 200 give 800; with an avatar 120 wide, the
        // drop must land at endX below 740.
        if (avatar != null &&
                endX < startCallLeft - (avatar.width / 2)) {
            log.info("Dragged $favouriteNumber to start a call")
            // A null or empty number shows a toast and places no call, but the overlay still
            // collapses.
            if (favouriteNumber == null || favouriteNumber!!.length == 0) {

                log.warn("Dragged favourite with no associated phone number" +
                        " - don't call them.")
                Toaster(context).showToastById(R.string.overlay_unable_to_call_favourite_without_number)
            }
            else {
                // Track that we placed a favourite call from the Overlay.
                val analytics: AnalyticsTracker = getKoin().get(
                    AnalyticsTracker::class, null, null)
                analytics.sendEventWithParam("Overlay Favourite Call", "Overlay Favourite Dragged", true)

                val cellCaller: NativeCellCaller = getKoin().get(NativeCellCaller::class, null, null)

                cellCaller.makeCall(context, favouriteNumber!!, null, null)
            }

            overlay!!.collapse {}
        }
        else {
            log.info("Dropped avatar outside call area, ignore")
        }

        // Fade the items back in.
        animateItemsAlpha(1.0f)
    }

    /**
     * Prepare to drag a favourites icon
     * @param dragSource The data to drag and drop (contact avatar image)
     * @param numberForDraggedFavourite The phone number to call if dropped onto the call area
     */
    override fun startDrag(dragSource: View, numberForDraggedFavourite: String?, startDragRawX: Float, startDragRawY: Float) {
        // The number is stored before the drag begins so that onDragEnd can read it.
        favouriteNumber = numberForDraggedFavourite
        dragController.begin(dragSource, startDragRawX, startDragRawY)
    }

    /**
     * Causes the overlay to redraw.
     */
    override fun refresh() {
        invalidate()
    }

    /**
     * Dispatch onDraw event.
     *
     * @param   canvas
     *      Drawing canvas.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // Let children draw first
        super.dispatchDraw(canvas)

        // Then draw the dragged avatar
        val avatar = dragController.getDraggedView()
        // The avatar is drawn after the children so it appears on top, offset to the current drag
        // position.
        if (avatar != null) {
            // Translate the favourite avatar.
            canvas.save()
            canvas.translate(dragController.getCurrentX(), dragController.getCurrentY())
            avatar.draw(canvas)
            canvas.restore()
        }
    }

    /**
     *  Intercepts touch events when the drag controller wants them
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The drag controller gets the first chance at each event; once it claims them, the
        // children stop receiving events.
        return dragController.interceptTouch(event) || super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The drag controller sees every event before the default handling runs.
        dragController.handleTouch(event)
        return super.onTouchEvent(event)
    }

    /**
     * If the user pressed Back, then tell the overlay to collapse if it isn't already
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        // Checked before the input method, on key up only. Returns true only when it collapsed the
        // overlay, so otherwise Back passes on to other handlers.
        if (event.keyCode == KeyEvent.KEYCODE_BACK &&
                event.action == KeyEvent.ACTION_UP) {

            if (overlay != null && overlay!!.expanded) {
                overlay!!.collapse {}
                return true
            }
        }

        return false
    }

    /**
     * Used to animate fading in and out of recycler view items.
     *
     * @param endAlpha  Alpha to animate to.
     */
    fun animateItemsAlpha(endAlpha: Float) {
        // Animate the favourites.
        var i = 0
        val adapter = recyclerView?.adapter
        // Throws if recyclerView or its adapter is null, so setRecyclerView with a set adapter
        // must run before any drop.
        val itemCount = adapter?.itemCount!!
        while (i < itemCount) {
            // Only items that currently have a bound holder are animated; other positions return
            // null and are skipped.
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(i)
            if (viewHolder != null) {
                // Any holder that is not a OverlayFavouritesAdapter.ItemViewHolder throws here.
                val holder = (viewHolder as? OverlayFavouritesAdapter.ItemViewHolder)!!
                val animator = holder.contentView.animate()
                animator.setDuration(250L)
                animator.alpha(endAlpha)
            }
            ++i
        }

        // The bar holder fades over the same 250 ms as the items.
        val view = overlay!!.getViewAllContactsRow().rowLayout
        val animator = view.animate()
        animator.setDuration(250L)
        animator.alpha(endAlpha)
    }

    /**
     * Find the bar contents.
     */
    override fun onFinishInflate() {
        barContents = findViewById<View>(R.id.overlay_bar_contents)
        super.onFinishInflate()
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    fun setOverlayMaster(newInCallOverlay: OverlayController) {
        overlay = newInCallOverlay
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }
}
