/*
 * Takes codes decoded by a ZXing scanner view and routes each one. Text whose URI host is the
 * dynamic-link domain, or a subdomain of it, and that carries a "link" query parameter goes to
 * in-app deep-link handling. Any other text with a host opens through an ACTION_VIEW intent and
 * closes the screen. Text with no host shows a toast and scanning resumes. onCreate sets up the
 * toolbar and registers the activity as the result handler, and onResume and onPause start and
 * stop the camera only after onCreate has set the ready flag.
 */
package com.cysadex.qrscanner.frontend

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.HandlerThread
import android.view.View
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.BaseLoginActivity
import com.google.zxing.Result
import max.TaggedLogger
import max.Toaster
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.util.HashMap

class ScannerActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.QR_SCANNER), ZXingScannerView.ResultHandler {

    /**
     * Id-to-view cache, created on the first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the cached view for this id, or looks it up with findViewById and stores it; a null
     * result is stored but looked up again on the next call.
     */
    fun findCachedView(id: Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Set in onCreate once the layout exists; until then onPause and onResume make no camera
     * calls.
     */
    private var cameraReady = false

    override fun handleResult(rawResult: Result) {
        // Plain text such as "hello" parses to a URI with a null host, so it falls through to the
        // invalid-code branch.
        val uri: Uri? = Uri.parse(rawResult.text)
        val host = uri?.host
        if (host != null) {
            LOG.info("User scanned a URL = $uri")
            if (isDynamicLinkHost(host)) {
                LOG.info("User scanned a URL with host qr.target.example, scanned  URL is: ${uri.host}")
                val urlParam = uri.getQueryParameter("link")
                if (urlParam != null) {
                    val url = Uri.parse(urlParam)
                    handleDeepLink(url)
                    LOG.info("Scanned URL handled internally")
                    bindAppService()
                } else {
                    // It's a valid dynamic link but we can't get our url from queryParam
                    // which means it's not a link with proper internal handling
                    LOG.info("User scanned a link which starts with qr.target.example, " +
                             "but it doesn't contain a param `link` which contains a real dynamic link")
                    LOG.info("Scanned URL handled externally")
                    // Hands the dynamic-link URI itself to whatever app handles it, since there is
                    // no inner link to route.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    finish()
                }
            } else {
                LOG.info("Scanned URL handled externally")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                finish()
            }
        } else {
            // Show a toast, then resume the camera preview
            Toaster(this).showToastById(R.string.qr_scanner_invalid_link_scanned)
            // Resuming the preview with this handler lets the next code be decoded without leaving
            // the screen.
            val scanner = findCachedView(R.id.scannerView) as ZXingScannerView
            scanner.resumeCameraPreview(this)

            LOG.info("Scanned URL is invalid. URL = $uri")
        }
    }

    /**
     * Case-insensitive match on the exact domain or any subdomain; "Sub.QR.target.example"
     * matches, but "evilqr.target.example" does not because the suffix needs a leading dot.
     */
    private fun isDynamicLinkHost(host: String): Boolean {
        val normalized = host.lowercase()
        return normalized == "qr.target.example" || normalized.endsWith(".qr.target.example")
    }

    override fun onBackPressed() {
        LOG.logUser("Clicked 'Back'")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)

        MaxToolbar.setUpToolbarForActivity(findCachedView(R.id.toolbar) as MaxToolbar,
            this, R.string.qr_scan_screen_title)

        cameraReady = true

        val scanner = findCachedView(R.id.scannerView) as ZXingScannerView
        scanner.setBorderColor(getColor(R.color.white))
        (findCachedView(R.id.scannerView) as ZXingScannerView).setResultHandler(this)
    }

    /**
     * Up navigation behaves like Back; returning true marks the event as handled.
     */
    override fun onNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onPause() {
        super.onPause()

        if (cameraReady) {
            val scanner = findCachedView(R.id.scannerView) as ZXingScannerView
            // Stop the preview, release the camera and quit the camera thread; a repeat pause
            // finds nothing left to release.
            scanner.stopCamera()
        }
    }

    override fun onResume() {
        super.onResume()

        if (cameraReady) {
            (findCachedView(R.id.scannerView) as ZXingScannerView).startCamera()
            val scanner = findCachedView(R.id.scannerView) as ZXingScannerView
            // Registers this activity again as the handler so that results keep arriving after the
            // camera restarts.
            scanner.resumeCameraPreview(this)
        }
    }

    companion object {
        private val LOG = TaggedLogger(ScannerActivity::class.java)
    }
}
