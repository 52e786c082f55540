package max

import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.component.inject

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * A common base fragment to add a little more functionality to {@link BaseListFragment}.
 */
abstract class SearchableListFragment : BaseListFragment(), KoinComponent
{
	// The formatter is resolved from Koin only when `service` is first read, not when the fragment
	// is built.
	private val lazyService: Lazy<PhoneNumberFormatter> = inject()
	private val service: PhoneNumberFormatter by lazyService

	abstract fun initAdapter()

	var searchField: EditText? = null

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		setHasOptionsMenu(true)
	}

	override fun onServiceConnected(name: ComponentName?, service: IBinder)
	{
		super.onServiceConnected(name, service)

		// The adapter is built only after the service connection arrives, so `initAdapter` runs
		// once the base class has handled the binding.
		initAdapter()
	}

	override fun onStart()
	{
		super.onStart()

		// Set the empty view for the list to the empty view defined in the
		// im_log_empty_view layout file
		if (listView.emptyView == null)
			listView.emptyView = createEmptyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		registerForContextMenu(listView)
	}

	fun createEmptyView(): View
	{
		val inflater = LayoutInflater.from(context)
		val parent = listView.parent as ViewGroup
		// Inflating with a non-null root attaches the layout to the list's parent and returns that
		// parent, so the lookup below searches the whole parent.
		val view = inflater.inflate(R.layout.im_log_empty_view, parent)

		return view.findViewById(android.R.id.empty)
	}

	// Returns true when back was consumed by clearing a non-empty search query; false leaves the
	// caller to handle back as usual.
	open fun handleBackPressed(): Boolean
	{
		LOG.logUser("onBackPressed")

		// If there is a query in the search field, then clear it when the user presses back
		searchField?.let { searchField ->
			searchField.text?.let { text ->
				if (text.toString().isNotEmpty())
				{
					// Clear the query
					searchField.setText("")
					return true
				}
			}
		}
		return false
	}

	/**
	 * Helper method executed by subclasses to send a result from the
	 * current fragment to the activity.
	 */
	fun finishWithResult()
	{
		// The activity's own launching intent is passed back as the result data.
		val activity = requireActivity()
		val result = activity.intent
		activity.setResult(Activity.RESULT_OK, result)
		activity.finish()
	}

	companion object
	{
		private val LOG = TaggedLogger(SearchableListFragment::class.java)
	}
}
