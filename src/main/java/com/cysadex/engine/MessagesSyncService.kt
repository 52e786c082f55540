/*
 * Keeps one MessagesSyncAdapter in a companion field that all instances share: onCreate creates it
 * under a lock, onBind returns its binder, and onDestroy clears it.
 */
package com.cysadex.engine

import android.app.Service
import android.content.Intent
import android.os.IBinder
import max.MessagesSyncAdapter
import max.TaggedLogger

/** Service that hands the messages sync adapter's binder to the system. */
class MessagesSyncService : Service() {
  override fun onBind(
      intent: Intent
  ): IBinder? {
    // The adapter must already have been set by onCreate, because the !! throws if the field is
    // null.
    return syncAdapter!!.syncAdapterBinder
  }

  override fun onCreate() {
    super.onCreate()
    synchronized(lock) {
      if (syncAdapter == null) {
        syncAdapter = MessagesSyncAdapter(applicationContext)
      }
    }
  }

  override fun onDestroy() {
    syncAdapter = null
    super.onDestroy()
  }

  companion object {
    private val logger = TaggedLogger(MessagesSyncService::class.java)
    private val lock = Any()
    private var syncAdapter: MessagesSyncAdapter? = null
  }
}
