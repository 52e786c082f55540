package com.cysadex.util

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cysadex.global.App
import java.text.SimpleDateFormat
import java.util.Locale
import max.AccountTypes
import max.AppContext
import max.LogBuffer
import max.LogoutReason
import max.MccMncChecker

class InvalidSimWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val name: String = InvalidSimWorker::class.java.simpleName
        // Level 4 is Log.INFO. LogBuffer gets the full tag, and only the logcat check uses the
        // shortened one.
        SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
        val tag = name
        // Log tags are cut to 23 characters up to API 25
        val logTag = if (Build.VERSION.SDK_INT <= 25) {
            tag.take(23)
        } else {
            tag
        }
        val appContext: AppContext? = App.contactProvider
        val message = "SimCheck timer elapsed, checking user's SIM card against approved MCC/MNC values"
        LogBuffer.getInstance().write(4, tag, message)
        if (Log.isLoggable(logTag, 4)) {
            Log.println(4, logTag, message)
        }
        val mccMncValues = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MccMncValues")
        // The allowed values are '+'-separated, e.g. "x+y" gives two entries. A missing or empty
        // setting skips the check. App.contactProvider is only needed when values exist.
        if (!mccMncValues.isNullOrEmpty()) {
            val allowedValues = mccMncValues.split("+")
            if (!MccMncChecker.matches(appContext!!, allowedValues)) {
                MccMncChecker.LOG.info("Invalid SIM, doesn't match any of the MCC/MNC values provided by their service provider, force logout")
                appContext.accountInterface.logoutFromZoom(LogoutReason.INVALID_SIM)
            }
        }
        // Success is returned either way, so the check is never retried as a failure.
        val result: Result = Result.success()
        return result
    }
}
