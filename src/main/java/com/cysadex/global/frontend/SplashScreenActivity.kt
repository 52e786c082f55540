package com.cysadex.global.frontend

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.Date
import java.util.Objects
import java.util.Timer
import max.AnalyticsTracker
import max.BaseLoginActivity
import max.Closer
import max.SplashTimerTask
import max.StartupDateStore
import max.Tab
import max.TaggedLogger
import org.koin.android.ext.android.get

/**
 * Displays the splash screen and works out which tab to start on.
 *
 * Hides the options menu via onCreateOptionsMenu.
 */
class SplashScreenActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.SPLASHSCREEN) {

    private var splashTimer: Timer? = null

    /**
     * Displays the splash screen the first time and schedules the splash timer task; later calls
     * bind the app service directly.
     */
    private fun displaySplash() {
        logger.consumeClickedNotification(intent)
        // The flag is in the companion, so the splash appears only on the first resume in this
        // process. Later resumes bind the app service straight away.
        if (showSplashScreen) {
            logger.info("Display splash screen for intent: $intent")
            splashTimer = Timer("splashScreenTimer")
            val splashTask = SplashTimerTask(this)
            logger.info("Display splash screen for 2 seconds")

            // On releases after R, no splash layout is set, and only the timer runs.
            if (!isPostRelease) {
                setContentView(R.layout.splash_screen_activity)
                val splashScreen = findViewById<View>(R.id.splash_screen)
                splashScreen.visibility = View.VISIBLE
            }

            // The task runs after 2000 ms. If the activity is destroyed first, onDestroy cancels
            // the timer.
            splashTimer!!.schedule(splashTask, 2000L)
            showSplashScreen = false
        } else {
            bindAppService()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Find out what tab we started with, if any
        val intent = intent
        val data = intent.data
        val action = getIntent().action

        if (("maxuc" == data?.scheme) && ("appcrawler" == data?.host) && (Intent.ACTION_VIEW == action)) {
            // Nothing to do for app crawler launches
        }

        if (data != null && "tel" == data.scheme && (Intent.ACTION_VIEW == action || Intent.ACTION_DIAL == action)) {
            // A phone link - open on the Dialer
            accountSession = Tab.DIALER
        } else if (data != null && "tel" == data.scheme && Intent.ACTION_CALL == action &&
            (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        ) {
            // Not returning to the Dialer using the recents screen
            // So launch to the Dialer in immediate dial mode
            accountSession = Tab.DIALER
            getIntent().putExtra("make_immediate_call", true)
        } else if (data != null && "smsto" == data.scheme && Intent.ACTION_SENDTO == action) {
            // An smsto link sent with SENDTO opens on the chat tab.
            accountSession = Tab.CHAT
        } else {
            // Check for a Tab Id passed as an intent extra
            accountSession = getIntent().getSerializableExtra("TabId") as? Tab
        }

        // firstLaunch lives in the companion, so the startup event and the date log happen once
        // per process, not on every recreation.
        if (firstLaunch) {
            logger.info("Starting app")
            firstLaunch = false

            val analytics: AnalyticsTracker = get()
            analytics.sendEvent("Startup")

            // Record this start, keeping only the five most recent start dates
            val date = Date()
            StartupDateStore.logger.info("Started at $date")
            var startupDates: MutableList<Date> = StartupDateStore.loadStartupDates(this).toMutableList()
            startupDates.add(date)
            // New dates are appended at the end, so the last five are the newest. For example, six
            // entries become subList(1, 6), which drops the oldest.
            if (startupDates.size > 5) {
                // subList returns a view of the larger list, so it is copied into its own
                // ArrayList before being written.
                startupDates = ArrayList(startupDates.subList(startupDates.size - 5, startupDates.size))
            }
            val file = File(filesDir, "startupDates")
            var stream: ObjectOutputStream? = null
            try {
                StartupDateStore.logger.info("Write startup dates to file $file")
                // FileOutputStream replaces the file contents, so the file always holds exactly
                // the trimmed list.
                stream = ObjectOutputStream(BufferedOutputStream(FileOutputStream(file)))
                stream.writeObject(startupDates)
            } catch (e: IOException) {
                StartupDateStore.logger.errorWithStack("Error writing to startup dates file", e)
            }
            // The stream is closed even when writing fails. It is still null if opening the file
            // threw.
            Closer.closeQuietly(stream)
        }
    }

    public override fun onDestroy() {
        splashTimer?.cancel()
        super.onDestroy()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    public override fun onResume() {
        super.onResume()
        // This fails immediately if the provider prefs are missing, before any splash or binding
        // work starts.
        Objects.requireNonNull(serviceProviderPrefs)
        displaySplash()
    }

    override fun onBackPressed() {
        //Block user while splash screen is present
    }

    companion object {
        private val logger = TaggedLogger(SplashScreenActivity::class.java)
        private var firstLaunch = true
        private var showSplashScreen = true
        /**
         * True on releases after [Build.VERSION_CODES.R], including preview builds based on it.
         */
        private val isPostRelease =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.R || (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && Build.VERSION.PREVIEW_SDK_INT > 0)
    }
}
