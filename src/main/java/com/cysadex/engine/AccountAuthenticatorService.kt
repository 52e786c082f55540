package com.cysadex.engine

import android.app.Service
import android.content.Intent
import android.os.IBinder
import max.AccountAuthenticator

class AccountAuthenticatorService : Service() {
    companion object {
        private var authenticator : AccountAuthenticator? = null
        private val lock = Any()
    }

    // "onCreate" and "onBind" are Android Lifecycle methods for the Authenticator Service
    override fun onCreate() {
        super.onCreate()

        // The outer lock guards this service's cached reference. The inner lock on
        // AccountAuthenticator guards the shared instance, so every creator gets the same object.
        synchronized(lock) {
            if (authenticator == null) {
                val context = applicationContext
                // Create the shared authenticator instance if it doesn't exist yet
                synchronized(AccountAuthenticator) {
                    if (AccountAuthenticator.instance == null) {
                        AccountAuthenticator.instance = AccountAuthenticator(context)
                    }
                    authenticator = AccountAuthenticator.instance
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Android calls onCreate before onBind, so authenticator is set by now.
        return authenticator!!.iBinder
    }
}
