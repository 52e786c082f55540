/*
 * Gives an account-authenticator activity AppCompat behaviour by routing view, menu, title,
 * configuration and lifecycle calls through a lazily created AppCompatDelegate. It also logs each
 * lifecycle step through a LifecycleLogger that is built in onCreate. It links the activity to
 * Koin-provided foreground state in two ways. A ForegroundTracker listener, registered in onCreate
 * and removed in onDestroy, passes backgrounding on to the view model. The view model's events are
 * observed only between onResume and onPause.
 */
package max

import org.koin.core.component.KoinComponent

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.cysadex.common.ForegroundTracker

public abstract class AppCompatDelegateActivity : AccountAuthenticatorActivity(), KoinComponent {
    /**
     * Created on the first getDelegate call, with no callback. Every forwarding method below
     * shares this one instance.
     */
    private val delegateLazy = lazy { AppCompatDelegate.create(this, null) }

    private var optionsMenu: Menu? = null
    /**
     * Set in onCreate. The logging calls in the later lifecycle methods rely on onCreate having
     * run first.
     */
    private lateinit var lifecycleLogger: LifecycleLogger
    @JvmField
    var pending: Boolean = false

    companion object {
        @JvmField
        val logger = TaggedLogger(AppCompatDelegateActivity::class.java)
    }

    /**
     * Resolved from Koin on first use. That is either onResume or a background callback from the
     * listener below.
     */
    private val foregroundViewModel: SslPinningViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(SslPinningViewModel::class, null, null) as SslPinningViewModel
    }

    private val foregroundTracker: ForegroundTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(ForegroundTracker::class, null, null) as ForegroundTracker
    }

    /**
     * Only backgrounding triggers any action here, and foreground notifications are ignored.
     */
    private val foregroundListener = object : ForegroundTracker.ForegroundListener {
        override fun onForeground() {
        }

        override fun onBackground() {
            foregroundViewModel.onBackground()
        }
    }

    override fun addContentView(view: View, params: ViewGroup.LayoutParams) {

        getDelegate().addContentView(view, params)
    }

    fun getDelegate(): AppCompatDelegate = delegateLazy.value

    override public fun getMenuInflater(): MenuInflater {
        return getDelegate().menuInflater
    }

    override public fun invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)
        getDelegate().onConfigurationChanged(newConfig)
    }

    override public fun onCreate(savedInstanceState: Bundle?) {
        // AppCompatDelegate requires the view factory to be installed before super.onCreate, so
        // that views inflated later can be created as AppCompat widgets.
        getDelegate().installViewFactory()
        getDelegate().onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        lifecycleLogger = LifecycleLogger(this, savedInstanceState)
        // Paired with removeListener in onDestroy. Without that removal, the tracker would keep
        // calling into a destroyed activity.
        foregroundTracker.addListener(foregroundListener)
    }

    override public fun onDestroy() {
        lifecycleLogger.logDestroy()
        foregroundTracker.removeListener(foregroundListener)
        super.onDestroy()
        // The delegate is torn down after the base class. This is the reverse of onCreate, where
        // the delegate is set up before super.
        getDelegate().onDestroy()
    }

    override public fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        // Remembered so that onPause can close a menu left open when the activity loses focus.
        optionsMenu = menu
        return super.onMenuOpened(featureId, menu)
    }

    override public fun onPause() {
        lifecycleLogger.logPause()
        if (optionsMenu != null) {
            optionsMenu?.close()
        }
        // Drops the listener added in onResume, so resumes do not pile up observers.
        foregroundViewModel.events.removeObservers(this)
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        getDelegate().onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
        getDelegate().onPostResume()
    }

    override public fun onResume() {
        super.onResume()
        lifecycleLogger.logResume()
        // A fresh SslPinningListener, built around this activity, is attached on every resume.
        foregroundViewModel.events.observe(this, SslPinningListener<Boolean>(this))
    }

    override public fun onSaveInstanceState(outState: Bundle) {
        lifecycleLogger.logSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override public fun onStart() {
        super.onStart()
        lifecycleLogger.logStart()
    }

    override public fun onStop() {
        lifecycleLogger.logStop()
        super.onStop()
    }

    override public fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Passes the new title on to the delegate after the base class has handled it.
        getDelegate().setTitle(title)
    }

    /**
     * These overrides do not call super, so content is installed only through the delegate's view
     * hierarchy.
     */
    override public fun setContentView(layoutResID: Int) {
        getDelegate().setContentView(layoutResID)
    }

    override public fun setContentView(view: View) {
        getDelegate().setContentView(view)
    }

    override public fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        getDelegate().setContentView(view, params)
    }
}
