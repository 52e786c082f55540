/*
 * Shows an end-user licence agreement in a web view and records whether the user accepts or
 * declines it. onCreate reads intent extras to decide whether the accept and decline buttons show
 * and whether the carrier or the app agreement is used, stores that choice in eulaSource, and
 * loads the text from that source. The button handlers and the login-outcome callback all go
 * through recordEulaDecision, which writes the decision under the chosen source's preferences key
 * and reports it to analytics. That means eulaSource must be set by onCreate before any of them
 * run. Accepting binds the app service, and a failed or cancelled login records a decline and
 * unbinds it.
 */
package com.cysadex.login.frontend

import org.koin.core.context.GlobalContext

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AnalyticsTracker
import max.BaseLoginActivity
import max.BrandingUtils
import max.TaggedLogger
import max.TermsTextProvider
import org.koin.core.component.KoinComponent
import java.util.Objects

class TermsActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.POST_CDAP) {

    /**
     * Set in onCreate and null before that; recordEulaDecision dereferences it with !!, so
     * decisions can only be recorded after onCreate has run.
     */
    private var eulaSource: EulaSource? = null
    /**
     * Stays false unless the intent extras carry LaunchedFromSettings as true.
     */
    private var launchedFromSettings = false

    // Records the user's EULA decision and sends an analytics event.
    private fun recordEulaDecision(decision: Boolean) {
        // The decision is stored under the key of the agreement that was shown, so the carrier and
        // app agreements are tracked separately.
        loginPrefs.setBoolean(eulaSource!!.prefsKey, decision)

        val analyticsTracker = GlobalContext.get().get<AnalyticsTracker>()
        analyticsTracker.sendEventWithParam("EULA decided",
                                            "Action completed",
                                            if (decision) "Completed" else "Cancelled")
    }

    /**
     * Takes a View so it can serve as a layout click handler. Acceptance is recorded before the
     * app service is bound.
     */
    fun onAccept(view: View) {
        logger.logUser("Accepted EULA")

        // User has accepted EULA. Record the decision, and then bind to the AppService
        recordEulaDecision(true)
        bindAppService()
        // Throws NullPointerException if serviceProviderPrefs is null; the returned value is
        // discarded.
        Objects.requireNonNull(serviceProviderPrefs)
    }

    /**
     * Going back records no decision. When the screen was opened from settings, it only checks
     * serviceProviderPrefs for null before the normal back handling.
     */
    override fun onBackPressed() {
        if (launchedFromSettings) {
            Objects.requireNonNull(serviceProviderPrefs)
        }
        super.onBackPressed()
    }

    public override fun onRetainNonConfigurationInstance(): Any? {
        // Hands the chosen agreement source to the framework to keep across a configuration
        // change; onCreate still recomputes it from the intent.
        return eulaSource
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If we were launched by the Settings screen, expect a boolean in the extras to say so
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // getBoolean returns false when the key is absent, so extras without this key leave
            // the flag false.
            launchedFromSettings = extras!!.getBoolean("LaunchedFromSettings")
        }

        setContentView(R.layout.terms)
        MaxToolbar.setUpToolbarForActivity(findViewById<MaxToolbar>(R.id.termsToolbar), this,
                                R.string.incoming_outgoing_signup_toolbar_title)

        val analyticsTracker = GlobalContext.get().get<AnalyticsTracker>()
        analyticsTracker.sendEvent("EULA presented")

        val eulaWebView = findViewById<WebView>(R.id.eulaWebView)
        eulaWebView.webChromeClient = WebChromeClient()

        // Defaults to true. With ShowButtons=false the buttons are hidden and the user cannot
        // accept or decline from this screen.
        val showButtons = intent.getBooleanExtra("ShowButtons", true)
        val buttonLayout = findViewById<LinearLayout>(R.id.acceptDeclineButtons)
        buttonLayout.visibility = if (showButtons) View.VISIBLE else View.GONE

        // Determine whether to show the carrier EULA or the app EULA.
        val showCarrierEula = intent.getBooleanExtra("ShowCarrierEula", false)
        // Defaults to APP when the ShowCarrierEula extra is missing.
        eulaSource = if (showCarrierEula) EulaSource.CARRIER else EulaSource.APP

        // Display the selected EULA in the web view
        val webView = findViewById<WebView>(R.id.eulaWebView)
        val settings = webView.settings
        // Lets the web view load file URLs, since the source's string is passed straight to
        // loadUrl.
        settings.allowFileAccess = true
        val eulaUrl = eulaSource!!.getEulaText(serviceProviderPrefs)!!
        webView.loadUrl(eulaUrl)
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    }

    /**
     * Each constant pairs a preferences key with a way to fetch the agreement. CARRIER returns
     * null text, and APP asks TermsTextProvider for its "terms" entry.
     */
    private enum class EulaSource {
        CARRIER {
            override val prefsKey: String
                get() = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsCarrierEULA"
            override fun getEulaText(brandingUtils: BrandingUtils): String? {
                return null
            }
        },
        APP {
            override val prefsKey: String
                get() = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA"
            override fun getEulaText(brandingUtils: BrandingUtils): String? {
                // Resolved from Koin each time the text is requested.
                val textProvider = getKoin().get<TermsTextProvider>()
                return textProvider.getText("terms")
            }
        };

        abstract fun getEulaText(brandingUtils: BrandingUtils): String?

        abstract val prefsKey: String
    }

    /**
     * finish only schedules teardown, so the decline is still recorded after it is called.
     */
    fun onDecline(view: View) {
        logger.logUser("Declined EULA")
        finish()

        // A decision of false indicates the user declined the EULA.
        recordEulaDecision(false)
    }

    /**
     * A cancelled or failed login is treated as a declined agreement: the stored flag is set to
     * false and the app service is unbound.
     */
    override fun logLoginOutcome(cancelled: Boolean) {
        logger.info("Login " + if (cancelled) "cancelled" else "failed")
        Objects.requireNonNull(serviceProviderPrefs)
        logger.info("Set EULA as rejected")
        recordEulaDecision(false)
        unbindAppService()
    }

    companion object : KoinComponent {
        private val logger = TaggedLogger(TermsActivity::class.java)

    }
}
