package com.cysadex.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import max.TaggedLogger

/**
 * Enabled only while logged in: login enables this component and logout disables it. Receiving
 * BOOT_COMPLETED starts the app process, and App.onCreate then starts AppService for a
 * registered account.
 */
class LoggedInBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        log.info("Received ${intent.action}")
    }

    companion object {
        private val log = TaggedLogger(LoggedInBootReceiver::class.java)
    }
}
