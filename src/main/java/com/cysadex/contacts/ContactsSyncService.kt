/*
 * Hosts a sync adapter shared across all instances and binds to AppService to get a
 * VoicemailHelper. Accounts put in accountToSync before that connection arrives wait there, and
 * onServiceConnected hands each to the helper and removes it. onBind gives out the adapter's
 * binder for sync requests and a local binder for the test action.
 */
package com.cysadex.contacts

import android.accounts.Account
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import com.cysadex.engine.AppService
import max.ServiceBinderInterface
import max.ContactsSyncAdapter
import max.TaggedLogger
import max.VoicemailHelper

class ContactsSyncService: Service(), ServiceConnection {

    companion object {
        private val log = TaggedLogger(ContactsSyncService::class.java)
        /**
         * Guards creation of the shared adapter, so two instances created at the same time build
         * only one.
         */
        private val syncLock = Any()
        private var syncAdapter: ContactsSyncAdapter? = null
    }

    override fun onCreate() {
        super.onCreate()
        synchronized(syncLock) {
            if (syncAdapter == null) {
                syncAdapter = ContactsSyncAdapter(applicationContext, true, this)
            }
        }
        // The result is kept so that onDestroy unbinds only when the bind succeeded.
        bound = bindService(Intent(this, AppService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        syncAdapter = null
        if (bound) {
            unbindService(this)
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        val message = "onBind called for intent $intent"
        return when (intent.action) {
            "android.content.SyncAdapter" -> syncAdapter!!.syncAdapterBinder
            // Binding used by the test code.
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.test" -> binder
            else -> null
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        log.info("onServiceConnected: $name, $service")
        accountSyncer = (service as ServiceBinderInterface).getVoicemailHelper()
        // The loop runs over a copy of the keys because entries are removed inside it, and
        // removing from the live key set while iterating it would throw.
        for (account in accountToSync.keys.toList()) {
            accountSyncer!!.onAccountSync(account, accountToSync[account]!!)
            accountToSync.remove(account)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        log.info("onServiceDisconnected: $name")
        accountSyncer = null
    }

    inner class LocalBinder: Binder()

    private val binder = LocalBinder()

    private var bound = false
    /**
     * Null until the service connects, and null again after it disconnects.
     */
    @JvmField var accountSyncer: VoicemailHelper? = null
    @JvmField val accountToSync = HashMap<Account, Boolean>()
}
