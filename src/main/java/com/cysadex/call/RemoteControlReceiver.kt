/*
 * Sends media button broadcasts to AppService by retargeting the same intent, so its key event
 * extra arrives unchanged; from API 26 it uses a foreground start.
 */
package com.cysadex.call

import android.content.Context
import android.content.Intent
import android.os.Build
import com.cysadex.engine.AppService
import max.ActionBroadcastReceiver
import max.TaggedLogger

class RemoteControlReceiver : ActionBroadcastReceiver ("android.intent.action.MEDIA_BUTTON") {

    companion object {
        val LOG = TaggedLogger(RemoteControlReceiver::class.java)
    }

    override fun onActionReceived(context: Context, intent: Intent?) {
        LOG.info("Broadcast received from media button")
        // The intent is assumed non-null; a null one throws here.
        intent!!.setClass(context, AppService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
