/*
 * Gives its activities a settings-and-logout options menu and keeps a shared MainTabHelper in step
 * with the activity lifecycle. On resume, it refreshes the helper and binds AppService through a
 * private connection; on pause, it unbinds that same connection. When that binding connects, it
 * asks the service's rating notifier whether to raise a rating notification for the main activity.
 */
package max

import org.koin.core.Koin

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.settings.frontend.StandaloneSettingsActivity

/**
 * Provides the command menu: logout and settings.
 */
abstract class BaseActivity : AppServiceBindingActivity() {

    private lateinit var helper: MainTabHelper
    /**
     * Fetched from Koin on first access; onCreateOptionsMenu reads it so the object exists before
     * the menu is inflated.
     */
    private val optionsMenuLazy: Lazy<BrandingUtils> = lazy { getKoin().get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = MainTabHelper(this)
        helper.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Ensure that the brandingUtils object is initialised.
        @Suppress("UNUSED_EXPRESSION")
        optionsMenuLazy.value
        menuInflater.inflate(R.menu.standalone_activity_options_menu, menu)
        return true
    }

    override fun onDestroy() {
        helper.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_settings -> {
                val i = Intent(this, StandaloneSettingsActivity::class.java)
                startActivity(i)
                return true
            }
            R.id.menu_logout -> {
                helper.logout()
                return true
            }
        }

        // Ids other than settings and logout go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // This pairs with bindService in onResume, so there is one binding per resumed period.
        unbindService(serviceConnection)
    }

    override fun onResume() {
        super.onResume()
        helper.onResume(null)
        bindService(Intent(this, AppService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // The superclass handler runs first, so the helper receives serviceApi as it stands after
        // that call.
        helper.onServiceConnected(service, serviceApi)
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // A binder that is not a ServiceBinderInterface makes the cast null, and the !! then
            // throws.
            val ad = (binder as? ServiceBinderInterface)!!
            val rn = ad.ratingNotifier
            rn.maybeRaiseRatingNotification(RatingNotifier.UseLocation.MAIN_ACTIVITY)
        }
        override fun onServiceDisconnected(name: ComponentName) { }
    }
}
