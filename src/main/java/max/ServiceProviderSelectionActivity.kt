/*
 * Lets the user pick a service provider from a list fetched from a CDAP server, then downloads
 * that provider's branding before login starts again. Both requests go through dataStore inside
 * coroutines, and their outcomes come back as broadcasts to cdapResultReceiver2, which refreshes
 * the list, rebinds the app service or shows an error dialog. The companion flag loadingProviders,
 * the serviceProviderDetails map and the dialog with id 20 are shared state. Every request sets
 * the flag, locks the list and shows the dialog, and every result or onPause undoes all three.
 * When a connection error occurs while offline, a ConnectivityReceiver is registered and fetches
 * the list again once the network returns.
 */
package max

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.settings.frontend.AboutActivity
import com.cysadex.util.tinted.TintedImageView

import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

import java.util.HashMap

/**
 * This activity enables the user to choose the service provider
 * brand.
 */
class ServiceProviderSelectionActivity :
    BaseLoginActivity(BaseLoginActivity.ActivityType.CHOOSE_PROVIDER) {

    // Receives the result of each CDAP request.
    private val cdapResultReceiver2 = object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CdapRequestComplete") {
        // Each result first clears the loading flag, unlocks the list and removes the progress
        // dialog. This happens even when the activity is not started, so a later onResume can
        // still fetch the list again if it is empty.
        override fun onReceive(context: Context, intent: Intent) {
            // The result arrives as an ordinal index into CdapResult.values(), so the sender's
            // enum order must match this one.
            val result = CdapResult.values()[intent.getIntExtra("CdapResult", 7)]
            LOG.info("Received CDAP result: $result")
            loadingProviders = false
            setListEnabled(false)
            removeDialog(20)
            // The code below updates views and shows dialogs or toasts, so it runs only while the
            // activity is at least STARTED.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return

            when (result) {
                CdapResult.CDAP_LIST_SUCCESS -> {
                    @Suppress("UNCHECKED_CAST")
                    serviceProviderDetails =
                        intent.getSerializableExtra("CdapList") as HashMap<String, ServiceProviderDetails>
                    LOG.info("Successfully got CDAP service provider list")
                    // Once a list has arrived, network changes no longer need to start a new
                    // fetch.
                    connectivityReceiver?.unregister(this@ServiceProviderSelectionActivity)
                    connectivityReceiver = null
                    val list = findViewById<ListView>(R.id.selectionListView)
                    list.adapter = ArrayAdapter(
                        this@ServiceProviderSelectionActivity,
                        R.layout.serviceproviderlistrow,
                        ServiceProviderDetails.filterNames("", serviceProviderDetails)
                    )
                }
                CdapResult.CDAP_BRANDING_SUCCESS -> {
                    // The chosen provider's branding is stored: login starts again with it.
                    bindAppService()
                }
                // Both failures are split by the current network state. With a connection, the
                // server is at fault and a closing dialog is shown. Without one, the list is
                // hidden and the code waits for connectivity.
                CdapResult.CDAP_CONNECTION_ERROR, CdapResult.CDAP_UNKNOWN_HOST -> {
                    if (get<NetworkRepository>().isConnected()) {
                        showErrorDialog(R.string.ERROR_SERVER_ERROR, R.string.error_cdap_server_connection, "Server problem")
                    } else {
                        findViewById<ListView>(R.id.selectionListView).visibility = View.GONE
                        findViewById<View>(R.id.noNetworkConnectionText).visibility = View.VISIBLE
                        // A recreated activity (one with a saved state bundle) does not repeat the
                        // toast.
                        if (!wasRestored) {
                            Toaster(this@ServiceProviderSelectionActivity).showToastById(
                                R.string.error_cdap_no_network_connection
                            )
                        }
                        // This guard keeps a second error while offline from registering a second
                        // receiver.
                        if (connectivityReceiver == null) {
                            connectivityReceiver = ConnectivityReceiver()
                            connectivityReceiver!!.register(this@ServiceProviderSelectionActivity)
                        }
                    }
                }
                CdapResult.CDAP_JSON_ERROR -> {
                    showErrorDialog(
                        R.string.ERROR_SERVER_ERROR,
                        R.string.error_cdap_server_coding_error,
                        "JSON problem"
                    )
                }
                CdapResult.CDAP_SERVER_ERROR -> {
                    showErrorDialog(
                        R.string.ERROR_SERVER_ERROR,
                        R.string.error_cdap_server_error,
                        "Server problem"
                    )
                }
                CdapResult.CDAP_DISK_WRITE_ERROR -> {
                    showErrorDialog(
                        R.string.ERROR_DISK_ERROR,
                        R.string.error_cdap_disk_write_error,
                        "Write to disk failed"
                    )
                }
                else -> {
                    showErrorDialog(
                        R.string.ERROR_SERVER_ERROR,
                        R.string.error_cdap_unexpected_error,
                        "Unexpected error"
                    )
                }
            }
        }
    }
    /**
     * This is non-null only between an offline connection error and either a successful list
     * result or onDestroy.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null
    // A map of the service provider names to their details.
    private var serviceProviderDetails =
        HashMap<String, ServiceProviderDetails>()
    /**
     * This is true when onCreate received a saved state bundle. It is used only to suppress the
     * no-network toast.
     */
    private var wasRestored = false

    /**
     * The receiver listens for connectivity broadcasts so that the list fetch can be retried after
     * an offline failure.
     */
    inner class ConnectivityReceiver :
        ActionReceiver(ConnectivityManager.CONNECTIVITY_ACTION) {

        override fun onReceive(context: Context, intent: Intent) {
            if (this.action == intent.action) {
                ServiceProviderSelectionActivity.LOG.info("CONNECTIVITY_ACTION intent received")
                val noConnection = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false
                )
                // When connectivity returns, the list is shown again. A fetch starts only if no
                // providers are held and none is in progress, so repeated broadcasts do not stack
                // requests.
                if (!noConnection) {
                    findViewById<View>(R.id.noNetworkConnectionText).visibility = View.GONE
                    findViewById<ListView>(R.id.selectionListView).visibility = View.VISIBLE
                    if (serviceProviderDetails.isEmpty() && !loadingProviders) {
                        ServiceProviderSelectionActivity.LOG.info("Have network connection - get CDAP list")
                        retrieveCdapList()
                    }
                }
            }
        }
    }

    /**
     * This logs an analytics failure event, then shows a dialog whose OK button and cancel (back)
     * both finish the activity. Every error path therefore leaves this screen.
     */
    private fun showErrorDialog(warningTitleId: Int, warningMessageId: Int, analyticsParam: String) {
        get<AnalyticsTracker>().sendEventWithParam(
            "CDAP failed to get data",
            "Failure",
            analyticsParam
        )

        val warningBoxBuilder = AlertDialog.Builder(this).apply {
            setMessage(warningMessageId)
            setCancelable(true)
            setIcon(R.drawable.alert_dialog_icon)
            setPositiveButton(
                R.string.global_OK,
                DialogInterface.OnClickListener { _, _ ->
                    LOG.logUser("Pressed OK button")
                    finish()
                }
            )
            setOnCancelListener {
                LOG.logUser("Pressed back button")
                finish()
            }
        }
        val d: AlertDialog = warningBoxBuilder.create()
        // The title is set on the built dialog rather than on the builder, after create() has run.
        d.setTitle(warningTitleId)
        d.show()
    }

    /**
     * This is kept across configuration changes. Only the map is a constructor property, so the
     * data-class equals, hashCode and copy ignore wasLoadingProviders.
     */
    data class ServiceProviderSelectionConfig(
        val storedServiceProviderDetailsMap: HashMap<String, ServiceProviderDetails>
    ) {
        /**
         * This captures the companion flag when the object is built, in
         * onRetainNonConfigurationInstance. For example, if a fetch is running during rotation,
         * the value is true and the new instance skips a second fetch.
         */
        val wasLoadingProviders = loadingProviders
    }

    /**
     * Passing true disables both the search box and the list. Passing false enables them.
     */
    fun setListEnabled(lock: Boolean) {
        val s = findViewById<EditText>(R.id.contactsSearchEditText)
        s.isEnabled = !lock

        val l = findViewById<ListView>(R.id.selectionListView)
        l.isEnabled = !lock
    }

    /**
     * This starts an asynchronous list fetch. Its outcome reaches cdapResultReceiver2 as
     * CDAP_LIST_SUCCESS or an error result.
     */
    fun retrieveCdapList() {
        LOG.info("No service provider details - get list")
        loadingProviders = true
        setListEnabled(true)
        showDialog(20)
        loadingProviders = true
        // lifecycleScope ties the coroutine to this activity's lifecycle, so it is cancelled on
        // destroy.
        lifecycleScope.launch {
            dataStore.getListOfServiceProvidersFromServer(this@ServiceProviderSelectionActivity)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity finishes whatever the request or result code.
        this.finish()
    }

    override fun onBackPressed() {
        LOG.logUser("Clicked 'Back'")
        super.onBackPressed()
    }

    /**
     * The activity uses two toolbars. contactsSearchToolbar replaces the main toolbar while
     * searching, and the back icon swaps them back and hides the keyboard.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.serviceproviderselection)
        // Set up the toolbar. The search toolbar appears when the user
        // selects the search menu option.
        MaxToolbar.setUpToolbarForActivity(
            findViewById(R.id.toolbar),
            this,
            R.string.service_provider_selection_toolbar_title
        )
        findViewById<TintedImageView>(R.id.contactsSearchBack).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<View>(R.id.contactsSearchToolbar).visibility = View.GONE
                    findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
                    KeyboardUtils.hideKeyboard(
                        this@ServiceProviderSelectionActivity,
                        findViewById<EditText>(R.id.contactsSearchEditText)
                    )
                    findViewById<EditText>(R.id.contactsSearchEditText).clearComposingText()
                }
            })

        wasRestored = savedInstanceState != null

        get<AnalyticsTracker>().sendEvent("CDAP opened selection")

        // The receiver is registered before any fetch starts at the end of onCreate, and it is
        // unregistered in onDestroy.
        cdapResultReceiver2.register()

        findViewById<ListView>(R.id.selectionListView)
            .setBackgroundColor(resources.getColor(R.color.LIST_BKG_COLOR))

        // When the adapter has no rows, the no_service_providers_text view is shown in place of
        // the list.
        findViewById<ListView>(R.id.selectionListView)
            .setEmptyView(findViewById(R.id.no_service_providers_text))

        findViewById<EditText>(R.id.contactsSearchEditText).addTextChangedListener(
            TextWatchers.AfterTextChangedWatcher {
                // Trimming removes leading and trailing characters up to the space character. For
                // example, "  cdap dev " becomes "cdap dev", which matches the trigger whatever
                // its case.
                val enteredText = it.trim { c -> c <= ' ' }
                // The trigger stores the UseDevCdap preference and restarts this activity, so the
                // new instance fetches its list with that flag set. Any other text rebuilds the
                // adapter with the names that filterNames keeps for it.
                if (enteredText.isNotEmpty() && "CDAP DEV".equals(enteredText, ignoreCase = true)) {
                    // The user has entered the dev CDAP trigger
                    LOG.logUser("Entered hidden string for dev CDAP server")
                    appPreferences.writeBoolean(
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UseDevCdap", true
                    )
                    this.startActivity(
                        Intent(
                            this,
                            ServiceProviderSelectionActivity::class.java
                        )
                    )
                    this.finish()
                } else {
                    findViewById<ListView>(R.id.selectionListView).adapter =
                        ArrayAdapter(
                            this,
                            R.layout.serviceproviderlistrow,
                            ServiceProviderDetails.filterNames(
                                enteredText,
                                serviceProviderDetails
                            )
                        )
                }
            })

        // The clicked row's text is used as the key into serviceProviderDetails to store the
        // provider id. The stored branding revision is removed before the branding download
        // starts. Its success comes back as CDAP_BRANDING_SUCCESS.
        findViewById<ListView>(R.id.selectionListView).onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                // Get the provider entitled by the position that was clicked on.
                val provider = parent.getItemAtPosition(position).toString()
                LOG.logUser("Selected service provider '$provider'")
                // Select this service provider.
                appPreferences.putString(
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ServiceProviderID",
                    serviceProviderDetails[provider]!!.id
                )
                // Clear the branding revision.
                appPreferences.removeKey("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.BrandingRevision")
                // Show the dialog, then get the branding data.
                loadingProviders = true
                setListEnabled(true)
                showDialog(20)
                lifecycleScope.launch {
                    dataStore.downloadBranding(this@ServiceProviderSelectionActivity)
                }
                get<AnalyticsTracker>().sendEventWithParam(
                    "CDAP selected provider",
                    "Provider",
                    provider
                )
            }

        // After a configuration change, the retained map and loading flag are restored instead of
        // being fetched again. The cast is forced, so any other retained type throws.
        lastNonConfigurationInstance?.let {
            val config = (it as? ServiceProviderSelectionConfig)!!
            serviceProviderDetails = config.storedServiceProviderDetailsMap
            loadingProviders = config.wasLoadingProviders
        }

        // On a first launch, the map is empty and the flag is false, so a fetch starts. Because
        // the flag is then true, the onResume that follows does not fetch a second time. Otherwise
        // the held map is shown unfiltered.
        if (serviceProviderDetails.isEmpty() && !loadingProviders) {
            retrieveCdapList()
        } else {
            val list = findViewById<ListView>(R.id.selectionListView)
            list.adapter = ArrayAdapter(
                this, R.layout.serviceproviderlistrow,
                ServiceProviderDetails.filterNames("", serviceProviderDetails)
            )
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.choose_carrier_menu, menu)
        // Returning true makes the inflated menu appear.
        return true
    }

    override fun onDestroy() {
        // Both receivers are released here. connectivityReceiver is cleared so that none stays
        // registered after destroy.
        cdapResultReceiver2.unregister()
        connectivityReceiver?.unregister(this)
        connectivityReceiver = null
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle which item was selected.
        return when (item.itemId) {
            // Show the about activity.
            R.id.prelogin_menu_about -> {
                LOG.logUser("Clicked 'about' menu option")
                startActivity(Intent(this, AboutActivity::class.java))
                true
            }
            // Show the search text box.
            R.id.menu_search -> {
                LOG.logUser("Clicked 'search' menu option")
                // This swaps in the search toolbar, focuses the search box and asks for the soft
                // keyboard. The back icon set up in onCreate undoes these steps.
                findViewById<View>(R.id.contactsSearchToolbar).visibility = View.VISIBLE
                findViewById<View>(R.id.toolbar).visibility = View.GONE
                findViewById<EditText>(R.id.contactsSearchEditText)
                    .setHint(R.string.choose_carrier_toolbar_hint)
                findViewById<EditText>(R.id.contactsSearchEditText).requestFocus()
                val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
                imm.showSoftInput(
                    findViewById<EditText>(R.id.contactsSearchEditText),
                    InputMethodManager.SHOW_IMPLICIT
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pausing drops the loading state and the dialog. If no list has arrived, the next onResume
     * therefore starts a new fetch.
     */
    public override fun onPause() {
        super.onPause()
        // We are leaving, so no longer monitoring CDAP retrieval.
        loadingProviders = false
        setListEnabled(false)
        removeDialog(20)
    }

    public override fun onResume() {
        super.onResume()
        // This fetch check matches the one in onCreate and the one in ConnectivityReceiver, so at
        // most one request starts while the flag is set.
        if (serviceProviderDetails.isEmpty() && !loadingProviders) {
            retrieveCdapList()
        }
        // Clear the time at which CDAP was last updated.
        appPreferences.removeKey("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastCDAPUpdateTime")
    }

    /**
     * The current map is handed to the next instance. ServiceProviderSelectionConfig reads the
     * loading flag at this moment.
     */
    public override fun onRetainNonConfigurationInstance(): Any = ServiceProviderSelectionConfig(serviceProviderDetails)

    /**
     * The activity closes after a failed or cancelled login only if the HasLoggedIn flag read
     * through AccountTypes is true. Otherwise the user stays on the provider list.
     */
    override fun logLoginOutcome(cancelled: Boolean) {
        LOG.info("Login " + (if (cancelled) "cancelled" else "failed"))
        if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false)) {
            finish()
        }
    }

    companion object {

        /**
         * This flag is held in the companion, so it is shared by all instances and outlives a
         * recreated activity. It is true from a request's start until its result arrives or
         * onPause runs.
         */
        @VisibleForTesting
        @JvmField
        var loadingProviders = false

        private val LOG = TaggedLogger(ServiceProviderSelectionActivity::class.java)
    }
}
