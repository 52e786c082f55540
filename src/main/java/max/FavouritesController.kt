/*
 * Builds the favourites list and its drag flow at construction, and looks up every view in the
 * activity, so the activity's layout must already be set. A swipe is noticed in the touch helper's
 * draw callback. That callback hides the row and starts a platform drag whose local state is the
 * row's favourite. The overlay's drop listener reads that favourite back and passes it to the
 * callbacks, and the end of the drag rebinds the list. Callbacks are reached through !! from the
 * click and drop listeners, so they must be assigned before the user can act.
 */
package max

import android.app.Activity
import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.java.KoinJavaComponent

/**
 * Wires the favourites list so a swipe on a row starts a platform drag carrying that row's
 * FavouriteEntity. A drop on the overlay reports it through callbacks; a drop on the cancel area redraws
 * the list.
 */
class FavouritesController(
    private val activity: Activity,
    private val contactsAccountsHelper: ContactsAccountsHelper
) {
    private val recyclerView: RecyclerView = activity.findViewById(R.id.recycler_view)
    private val cancelDragArea: View = activity.findViewById(R.id.cancel_drag_area)
    val favouritesOverlay: View = activity.findViewById(R.id.favourites_overlay)
    private val exitFavOverlay: View = activity.findViewById(R.id.exit_fav_overlay)
    private val openAllContactsButton: View = activity.findViewById(R.id.open_all_contacts_activity)
    val adapter = FavouritesAdapter()
    /**
     * Lateinit because the callback's onSwiped refers to the helper itself; it is assigned in init
     * before being attached, so it is set before any swipe arrives.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    var favouritesStore: FavouriteDao? = null
    private var favouritesSource: ContactIdPhotoLoader? = null
    var callbacks: Callbacks? = null
    /**
     * Replaced by the size of each list the store emits; stays 0 until the first emission.
     */
    var favouritesCount: Int = 0

    interface Callbacks {
        fun onFavouriteDropped(favourite: FavouriteEntity)
        fun onCancel()
        fun onExitFavourites()
    }

    init {
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

            override fun isItemViewSwipeEnabled() = true
            override fun isLongPressDragEnabled() = false
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                itemTouchHelper.startDrag(viewHolder)
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The flags are distinct bits, so xor acts as or: drag is allowed left and right,
                // and swipe toward start and end.
                return makeMovementFlags(ItemTouchHelper.LEFT xor ItemTouchHelper.RIGHT, ItemTouchHelper.START xor ItemTouchHelper.END)
            }
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ) = false

            // Runs on every frame of a swipe and never calls the default drawing, so the row is
            // not translated; the nested function does all the work.
            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Hides the swiped row and turns it into a drag carrying its favourite
                fun swipeFromRightSide() {
                    val viewItem = recyclerView.layoutManager?.findViewByPosition(viewHolder.adapterPosition)
                    // The row is hidden on the first frame, so this check starts the drag once per
                    // swipe rather than on every frame.
                    if (viewItem?.visibility == View.VISIBLE) {
                        viewItem.visibility = View.GONE
                        // The clip carries no data; the favourite travels as the drag's local
                        // state, which the overlay's drop listener casts back to FavouriteEntity.
                        val data = ClipData.newPlainText("", "")
                        viewItem.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                        val shadowBuilder = View.DragShadowBuilder(viewItem)

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            viewItem.startDragAndDrop(data, shadowBuilder, (recyclerView.adapter as FavouritesAdapter).items[viewHolder.layoutPosition], 0)
                        } else {
                            @Suppress("DEPRECATION")
                            viewItem.startDrag(data, shadowBuilder, (recyclerView.adapter as FavouritesAdapter).items[viewHolder.layoutPosition], 0)
                        }
                    }
                }

                swipeFromRightSide()
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)

        openAllContactsButton.setOnClickListener {
            favouritesOverlay.visibility = View.GONE
            callbacks!!.onCancel()
        }

        // Unlike the button above, this runs the callback before hiding the overlay.
        exitFavOverlay.setOnClickListener { view: View ->
            callbacks!!.onExitFavourites()
            favouritesOverlay.visibility = View.GONE
        }

        favouritesOverlay.setOnDragListener { view: View, event: DragEvent ->
            if (event.action == DragEvent.ACTION_DROP) {
                callbacks!!.onFavouriteDropped(event.localState as FavouriteEntity)
                favouritesOverlay.visibility = View.GONE
            }
            if (event.action == DragEvent.ACTION_DRAG_ENDED) {
                // Rebinds all rows so the row hidden at swipe start comes back.
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            // Returning true for every event keeps the overlay receiving the rest of the drag,
            // including drop and end.
            true
        }

        favouritesOverlay.setOnClickListener {
            activity.onBackPressed()
        }

        cancelDragArea.setOnDragListener { view: View, event: DragEvent ->
            if (event.action == DragEvent.ACTION_DROP) {
                // A drop here sets the area visible and rebinds the list so the hidden row
                // returns; no callback runs.
                view.visibility = View.VISIBLE
                recyclerView.adapter!!.notifyDataSetChanged()
            }
            true
        }

        // Resolved from Koin, so a FavouriteDao definition must be registered before this
        // controller is built.
        favouritesStore = KoinJavaComponent.get(FavouriteDao::class.java)
        favouritesSource = ContactIdPhotoLoader()
        favouritesStore!!.getAll()
            .subscribe(
                { favourites: List<*> -> favouritesCount = favourites.size; },
                ErrorHandlers.ON_ERROR
            )
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(FavouritesController::class.java)
    }
}
