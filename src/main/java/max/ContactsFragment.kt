package max

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.ListFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

/**
 * Base of the contact-choosing screens: the contacts are loaded here (loader 0, built by
 * createLoader) and shown by the list fragment T; the selected recipients and the done button
 * live here.
 */
abstract class ContactsFragment<T : Fragment> : Fragment(), LoaderManager.LoaderCallbacks<List<ContactsListData>> {

    /** The selected recipients, in the order they were chosen. */
    val recipients = ArrayList<ImRecipient>()

    /** How many recipients the screen started with (the chat's existing participants). */
    var existingCount = 0

    /** Only phone numbers may be chosen. */
    var numbersOnly = false

    /** The current search text; null shows every contact. */
    var filterText: String? = null

    /** Set once a load for the current search text has finished. */
    var filterCompleted = false

    /** Shared cache of the unfiltered contact list. */
    val searchCallback: ContactSearchLoader.SearchCallback? = ContactSearchLoader.SearchCallback()

    /** The fragment showing the contacts. */
    var listFragment: T? = null

    lateinit var doneButton: Button
    lateinit var emptyView: TextView

    private val containerId = View.generateViewId()

    abstract val titleResId: Int

    abstract val emptyMessageResId: Int

    /** The loader for the contacts matching filter, or null to load nothing. */
    abstract fun createLoader(filter: String): ContactSearchLoader?

    /** Puts the list fragment in place (through showFragment). */
    abstract fun initContactsLoader()

    /** Starts any loaders beside the contacts loader; none by default. */
    open fun initExtraLoaders() {}

    /** Starts loading the contacts. */
    abstract fun loadRecipients()

    abstract fun updateSelectionButton()

    abstract fun onDoneClicked()

    /** True when the search text is a phone number the user typed. */
    val hasEnteredNumber: Boolean
        get() = filterText?.let { it.isNotBlank() && it.all { c -> c.isDigit() || c in "+#*() -" } } ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = savedInstanceState ?: arguments
        val given = state?.getParcelableArrayList<ImRecipient>("recipients")
        if (given != null) {
            recipients.clear()
            recipients.addAll(given)
        }
        // The recipients of the launching arguments are the ones already in the conversation.
        existingCount = arguments?.getParcelableArrayList<ImRecipient>("recipients")?.size ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val listContainer = FrameLayout(context)
        listContainer.id = containerId
        emptyView = TextView(context)
        emptyView.setText(emptyMessageResId)
        emptyView.visibility = View.GONE
        listContainer.addView(emptyView)
        root.addView(listContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        doneButton = Button(context)
        doneButton.setOnClickListener { onDoneClicked() }
        root.addView(doneButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return root
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireActivity().setTitle(titleResId)
        initContactsLoader()
        initExtraLoaders()
        loadRecipients()
        updateSelectionButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("recipients", ArrayList(recipients))
    }

    /** Shows the fragment in the list area and keeps it in listFragment. */
    fun showFragment(fragment: T) {
        listFragment = fragment
        childFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /** Replaces the selection with newRecipients. */
    open fun onRecipientsUpdated(newRecipients: ArrayList<ImRecipient>) {
        recipients.clear()
        recipients.addAll(newRecipients)
        refreshRecipientViews()
    }

    /** Redraws the selection: the done button and the list's check marks. */
    fun refreshRecipientViews() {
        if (view != null) {
            updateSelectionButton()
        }
        ((listFragment as? ListFragment)?.listAdapter as? BaseAdapter)?.notifyDataSetChanged()
    }

    /** The selection is done: the screen closes. */
    fun finishSelection() {
        activity?.finish()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ContactsListData>> {
        // A null loader is not allowed here, so without one an empty result is loaded.
        return createLoader(filterText ?: "") ?: EmptyLoader(requireContext())
    }

    override fun onLoadFinished(loader: Loader<List<ContactsListData>>, data: List<ContactsListData>) {
        (listFragment as? ContactSelectionFragment)?.setContacts(data)
        (listFragment as? ContactPickerPresenter)?.setContacts(data)
        filterCompleted = true
        if (view != null) {
            emptyView.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onLoaderReset(loader: Loader<List<ContactsListData>>) {
        (listFragment as? ContactSelectionFragment)?.setContacts(emptyList())
    }

    /** Loads no contacts. */
    private class EmptyLoader(context: android.content.Context) : Loader<List<ContactsListData>>(context) {
        override fun onStartLoading() {
            deliverResult(emptyList())
        }
    }
}
