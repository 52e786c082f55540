/*
 * Opens the PDF at the "FilePath" extra in an external viewer for application/pdf, as a new
 * document, and then acts as a trampoline. The onResume that follows the launch is ignored. Any
 * later resume, such as the user coming back to this activity, starts the splash screen and
 * finishes.
 */
package com.cysadex.vm.frontend

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cysadex.global.frontend.SplashScreenActivity
import max.LifecycleLoggingActivity
import max.TaggedLogger

class PDFLauncherActivity : LifecycleLoggingActivity() {

    companion object {
        val LOG = TaggedLogger(PDFLauncherActivity::class.java)
    }

    /**
     * True only between launching the viewer and the next onResume. It is never set after
     * recreation, so a restored instance goes straight to the splash screen.
     */
    private var viewLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            viewLaunched = true
            val path = intent.getStringExtra("FilePath")
            val target = Intent()
            target.action = Intent.ACTION_VIEW
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            target.setDataAndType(Uri.parse(path), "application/pdf")
            startActivity(target)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!viewLaunched) {
            startActivity(Intent(this, SplashScreenActivity::class.java))
            finish()
        } else {
            viewLaunched = false
        }
    }

}
