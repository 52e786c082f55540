package com.cysadex.meeting.frontend

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TaggedLogger
import max.Toaster

/**
 * Activity which copies its text-to-copy extra to the clipboard
 * and finishes. A parameter needs to be passed in the intent extra,
 * which is duly copied to the clipboard when this activity is created.
 */
class CopyToClipboardActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is required; if it is missing, !! throws NullPointerException before anything
        // is copied.
        val url = intent.getStringExtra("text to copy")!!
        logger.info("Copying meeting URL to clipboard: $url")
        val clipboardManager = getSystemService(ClipboardManager::class.java)!!
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Meeting URL", url))

        Toaster(this).showToastById(R.string.meeting_copy_url_button_clicked)

        // Finishing at once means this activity shows no screen; its only visible effect is the
        // toast.
        finish()
    }

    companion object {
        private val logger = TaggedLogger(CopyToClipboardActivity::class.java)
    }
}
