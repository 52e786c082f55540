/*
 * Shows the call forwarding profiles from the shared service state as a sorted, checkable list
 * that marks the currently selected profile. A local receiver for the call manager change action
 * calls refreshItems while the fragment is resumed, and each resume refreshes the list too.
 * onViewCreated must run before any refresh because it creates the adapter that refreshItems
 * fills.
 */
package max

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class IcmOptionsFragment : ForwardingNumberFragment() {
    override fun getTabName() = screenName

    private val screenName = Tab.ICM.toString()

    /**
     * Registered in onResume and unregistered in onPause, so change broadcasts only update the
     * list while the fragment is resumed.
     */
    private val profileReceiver: LocalReceiver = object :
        LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED") {
        override fun onReceive(context: Context, intent: Intent) {
            refreshItems()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.icm_fragment, container, false)
    }

    override fun onPause() {
        profileReceiver.unregister()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        profileReceiver.register()
        refreshItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: MaxToolbar = requireView().findViewById(R.id.toolbar)
        toolbar.setUpToolbar(
            activity as AppCompatActivity,
            R.string.call_manager_toolbar_title,
            MaxToolbar.NavigationButton.BACK,
            true
        )
        // The adapter is lateinit, so calling refreshItems before this line would throw an
        // UninitializedPropertyAccessException.
        adapter = IcmOptionsAdapter(ProfileSelectedHandler(this))
        val list: RecyclerView = requireView().findViewById(R.id.icmOptionsList)
        list.adapter = adapter
        val list2: RecyclerView = requireView().findViewById(R.id.icmOptionsList)
        list2.layoutManager = LinearLayoutManager(context)
        return
    }

    private lateinit var adapter: IcmOptionsAdapter

    fun refreshItems() {
        // With no service state instance, the method returns early and the list keeps whatever
        // items it already had.
        val state = ServiceHolder.instance ?: return
        // The lock covers only reading the profiles reference; the sort below then changes that
        // same array in place.
        val profiles = synchronized(state) { state.profiles }
        // Sorts the profiles array in place
        profiles.sortWith(ProfileComparator())
        val items =
            profiles.asList().map {
                // A profile counts as checked when it equals the selected profile, which is read
                // again under the lock for each item.
                UiModel(it, it == ServiceHolder.instance?.let { current -> synchronized(current) { current.selectedProfile } })
            }

        IcmOptionsAdapter.logger.info("Update items")
        adapter.items = items
        adapter.notifyDataSetChanged()

        // The empty-state text is visible only when there are zero profiles; otherwise it is
        // removed from the layout.
        requireView().findViewById<TextView>(R.id.noIcmOptions).visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class UiModel(val profile: CallForwardProfile, val isChecked: Boolean) {
        val key = profile.profileName
    }


    companion object {
        @JvmField
        val logger = TaggedLogger(IcmOptionsFragment::class.java)
    }
}
