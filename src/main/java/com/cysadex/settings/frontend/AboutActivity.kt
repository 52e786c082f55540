/*
 * Builds and shows the about screen. onCreate assembles an AboutUiModel from the version name, a
 * build string, two URLs from the provider and an optional service-status URL, then fills the
 * toolbar, logo, version text and two web views from it. onResume reads the same model to either
 * hide the service-status row or render it as a tinted HTML link. Views are fetched through
 * getCachedView, which remembers each findViewById result, so lookups only work after
 * setContentView. The launch flag read from the intent is passed on when the feedback screen is
 * opened.
 */
package com.cysadex.settings.frontend

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App

import java.util.HashMap

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.get
import org.koin.core.component.inject

import max.AboutUiModel
import max.AboutViewModel
import max.AnalyticsTracker
import max.BrandingUtils
import max.ContextMenuTrackingView
import max.TaggedLogger
import max.UrlProvider
import max.fromHtml

class AboutActivity : ContextMenuTrackingView() {

    private val aboutViewModel: AboutViewModel by viewModel()

    /**
     * Set in onCreate and read in onResume, which the lifecycle runs afterwards, so the lateinit
     * is initialised by the time it is read.
     */
    private lateinit var aboutUiModel: AboutUiModel

    /**
     * False unless the starting intent carries a true "LaunchedFromSettings" extra, including when
     * there are no extras at all; it is forwarded unchanged to the feedback screen.
     */
    var launchedFromSettings = false

    private val brandingHelper: BrandingUtils by inject()

    private var viewCache = HashMap<Int, View>()

    override fun onBackPressed() {
        if (launchedFromSettings) {
            // Only touches the lazily injected branding helper
            brandingHelper
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes sure the view model has been created
        aboutViewModel
        val context = App.getAppContext()
        val brandingUtils = get<BrandingUtils>()
        val version = brandingUtils.getVersionName()
        val extraVersionText = brandingUtils.resources.getString(R.string.BRAND_EXTRA_VERSION_TEXT)
        // The version name and the brand's extra text are joined with no separator and used as the
        // first format argument; the fixed build string is the second.
        val versionText = context.getString(R.string.about_version_and_build, version + extraVersionText, "18718")
        val urlProvider = get<UrlProvider>()
        aboutUiModel = AboutUiModel(
                versionText,
                urlProvider.getUrl("about"),
                urlProvider.getUrl("license"),
                brandingUtils.getServiceStatusUrl()
        )
        get<AnalyticsTracker>().sendEvent("About opened")

        setContentView(R.layout.activity_about)

        getCachedView<MaxToolbar>(R.id.aboutToolbar)
                .setUpToolbar(this, R.string.about_toolbar_title)

        val intent = intent
        val extras = intent?.extras
        launchedFromSettings = if (extras != null) {
            extras.getBoolean("LaunchedFromSettings")
        } else {
            false
        }

        val spLogoView: ImageView =
                findViewById(R.id.serviceProviderLogo)

        // A branded drawable takes precedence; the default logo is loaded only when the helper
        // returns null for this key.
        val cobrandedIcon = brandingHelper.getBrandedDrawable("about_page_icon")
        if (cobrandedIcon != null) {
            spLogoView.setImageDrawable(cobrandedIcon)
        } else {
            brandingHelper.loadDefaultLogo(
                    spLogoView, windowManager
            )
        }

        getCachedView<TextView>(R.id.aboutVersion).text = aboutUiModel.version

        getCachedView<WebView>(R.id.aboutWebView).run {
            loadUrl(aboutUiModel.aboutUrl)
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }

        getCachedView<WebView>(R.id.licenseWebView).run {
            loadUrl(aboutUiModel.licenseUrl)
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        }

        getCachedView<TextView>(R.id.aboutSendFeedback).setOnClickListener {
            logger.logUser("Send feedback")
            Intent(this, ReportAProblemActivity::class.java).apply {
                putExtra("LaunchedFromSettings", launchedFromSettings)
                startActivity(this)
            }
        }
    }

    override fun onResume() {
        // A null status URL hides the whole row rather than showing a link with no target.
        if (aboutUiModel.serviceStatusUrl == null) {
            getCachedView<TextView>(R.id.aboutServiceStatus).visibility = View.GONE
        } else {
            val serviceStatusText = getString(R.string.about_service_status)
            // Masking with 0x00ffffff drops the alpha byte so the hex string holds only RGB, e.g.
            // 0xFF3366CC becomes "3366cc" for the font tag.
            val colour = getColor(R.color.changeable) and 0x00ffffff
            val hexColour = Integer.toHexString(colour)
            val serviceStatusLink = "<font color=\"#$hexColour\">" +
                    "<a href=\"${aboutUiModel.serviceStatusUrl}\">$serviceStatusText</a>" +
                    "</font>"

            getCachedView<TextView>(R.id.aboutServiceStatus).text = getString(R.string.about_connection_problems, serviceStatusLink).fromHtml()
            // LinkMovementMethod makes the anchor produced by fromHtml respond to taps; without it
            // the link is drawn but does not open.
            getCachedView<TextView>(R.id.aboutServiceStatus).movementMethod = LinkMovementMethod.getInstance()
            getCachedView<TextView>(R.id.aboutServiceStatus).setOnClickListener {
                get<AnalyticsTracker>().sendEvent("View server status")
            }
        }

        super.onResume()
    }

    /**
     * findViewById runs only on the first request for an id and later calls return the cached
     * view; the cast to T is unchecked, so requesting the wrong view type fails where the result
     * is used.
     */
    private fun <T : View> getCachedView(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T
    }

    companion object {
        private val logger = TaggedLogger(AboutActivity::class.java)
    }
}
