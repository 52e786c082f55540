/*
 * Sets up process-wide state when the application process starts, and takes part of it down again
 * in onTerminate. onCreate runs in a fixed order. It first stores the application context in the
 * companion and starts Koin. It then pulls components from Koin to open settings, set up and start
 * analytics, start and bind AppService, install the ringtone and tidy its media store rows,
 * register call-interception listeners, and probe launcher badge support. The companion's lateinit
 * fields are global handles: context and INSTANCE are assigned here, while the engine handles are
 * filled in elsewhere. onTerminate unregisters the watcher's observers, closes the database and
 * stops Koin.
 */
package com.cysadex.global

import org.koin.core.context.GlobalContext

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.util.Log
import com.cysadex.analytics.AnalyticsEnvironment
import com.cysadex.common.ForegroundTracker
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.database.AppDatabase
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import kotlinx.coroutines.cancel
import max.AccountInterface
import max.AnalyticsHelper
import max.AnalyticsTracker
import max.AppContext
import max.AppModulesKt
import max.AppWatcher
import max.AppServiceConnection
import max.BadgeCounter
import max.BrandingUtils
import max.CosFeatureGate
import max.CosSettingsDao
import max.CrashHandler
import max.DebugFlags
import max.DeviceIdentity
import max.ImHelper
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import max.MainApplication
import max.MessageList
import androidx.multidex.MultiDex
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import max.NativeCallInterceptor
import max.notificationSourcesModule
import max.imSessionModule
import max.PpsDataStore
import androidx.lifecycle.ProcessLifecycleOwner
import max.SenderAllowlist
import max.StartupLogThread
import androidx.core.content.ContextCompat
import max.TaggedLogger
import max.engineModule
import max.TelephonyHelper
import max.ThemeAttrs
import max.ZoomSdkManager

/**
 * Entry point class for the whole application. This runs before the service or any UI.
 * App holds global objects for easy access throughout the app.
 */
class App : MainApplication(), KoinComponent {

    /**
     * Non-null only when the badge probe in onCreate finds badge support; otherwise it stays null,
     * and onTerminate skips the observer cleanup.
     */
    @JvmField
    var appWatcher: AppWatcher? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed right after the base context is attached and before onCreate, so classes kept
        // in secondary dex files can be loaded by the startup code that follows.
        MultiDex.install(this)
    }

    /**
     * Resolves through the global Koin context, so every getKoin().get call below works only after
     * startKoin has run in onCreate; after stopKoin in onTerminate the lookup fails.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    override fun onCreate() {
        super.onCreate()
        log!!.logLifecycle("App created: 2.33.40")
        // Both companion handles are assigned before anything else reads App.context; for example,
        // the analytics block takes its local context from the companion. Reading either one
        // before this point throws UninitializedPropertyAccessException.
        context = applicationContext
        INSTANCE = this

        // Read once before Koin starts; the value is applied to TaggedLogger.debugEnabled further
        // down.
        val upgradeDebugLogs = DebugFlags.UPGRADE_DEBUG_LOGS.isEnabled()

        // Start Koin with the Android context and the app's modules. The Context definition goes in
        // before the app modules so their definitions can resolve it; eager instances are created
        // once every module is in.
        startKoin {
            androidContext(this@App)
            modules(AppModulesKt.module, notificationSourcesModule, imSessionModule, engineModule)
        }

        // The startup log thread runs at the lowest thread priority, so it does not compete with
        // the rest of onCreate for CPU time.
        val startupThread = StartupLogThread("App Startup Log Thread")
        startupThread.priority = Thread.MIN_PRIORITY
        startupThread.start()

        CrashHandler.getInstance().flushLogs()

        log!!.info("Open AppDatabase")
        // The settings store is opened here, before the components below are resolved and used.
        getKoin().get<CosSettingsDao>().open()
        log!!.info("Opened AppDatabase")

        val foregroundTracker = getKoin().get<ForegroundTracker>()
        // Process-wide lifecycle events are delivered to the tracker, so it sees the whole app
        // move between foreground and background, not the state of a single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundTracker)

        // Analytics initializations block
        val analyticsBase = getKoin().get<AnalyticsTracker>()
        val context: Context = App.context
        val onDeviceAnalyticsEnvironment = AnalyticsEnvironment()

        val brandingUtils = getKoin().get<BrandingUtils>()

        onDeviceAnalyticsEnvironment.deviceId = getKoin().get<DeviceIdentity>().androidId
        onDeviceAnalyticsEnvironment.osVersion = Build.VERSION.RELEASE
        onDeviceAnalyticsEnvironment.model = Build.MODEL
        onDeviceAnalyticsEnvironment.device = Build.DEVICE
        onDeviceAnalyticsEnvironment.manufacturer = Build.MANUFACTURER
        onDeviceAnalyticsEnvironment.carrierBrand = Build.BRAND
        // The non-null assertion makes onCreate throw if no TelephonyManager service is returned.
        onDeviceAnalyticsEnvironment.phoneType =
            getKoin().get<AnalyticsHelper>().getPhoneType(
                context.getSystemService(
                    TelephonyManager::class.java
                )!!)

        // Only report the first three parts of the version
        var version = brandingUtils.getVersionName()
        var dotCount = 0
        for (i in 0 until version.length) {
            if (version[i] == '.' && ++dotCount == 3) {
                version = version.substring(0, i)
                break
            }
        }
        onDeviceAnalyticsEnvironment.buildTime = 1626840115319L
        onDeviceAnalyticsEnvironment.product = "AccessionMobileAndroid"
        onDeviceAnalyticsEnvironment.os = "Android"
        onDeviceAnalyticsEnvironment.version = version
        onDeviceAnalyticsEnvironment.dev_build = 0
        onDeviceAnalyticsEnvironment.usingCDAP = false
        onDeviceAnalyticsEnvironment.sipUserAgent = PJSUA.buildUserAgent()

        // The environment is stored on the tracker first, and then each subscriber is started with
        // the same environment object, so all engines report identical device and build fields.
        analyticsBase.setEnvironment(onDeviceAnalyticsEnvironment)
        for (analyticsEngine in analyticsBase.subscribers) {
            analyticsEngine.start(context, onDeviceAnalyticsEnvironment)
        }

        // Because readAgain is true, the defaults in this XML are applied on every launch, but
        // only to keys that do not yet have a stored value; user-set values are kept.
        PreferenceManager.setDefaultValues(context, R.xml.dev_overrides_prefs, true)

        TaggedLogger.debugEnabled = upgradeDebugLogs

        // Installs one in-memory cookie store as the default for java.net HTTP connections in the
        // whole process; its cookies are lost when the process dies.
        CookieHandler.setDefault(CookieManager())

        val brandingUtilsStore = getKoin().get<BrandingUtils>()
        val ppsConfig = getKoin().get<PpsDataStore>()
        // Only a registered account causes AppService to be started as a foreground service with
        // the REGISTER action; otherwise the bind further down is what creates the service.
        if (ppsConfig.isRegistered()) {
            log!!.info("Register with SIP service")
            val startServiceIntent = Intent(this@App, AppService::class.java)
                .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER")
            ContextCompat.startForegroundService(context, startServiceIntent)
        }

        val imHelper = getKoin().get<ImHelper>()
        if (imHelper.isImEnabled()) {
            // A failure to start the service for IM is logged and swallowed, so the rest of
            // onCreate still runs.
            try {
                val imHelper2 = getKoin().get<ImHelper>()
                imHelper2.startAppService(App.context)
            } catch (e: Exception) {
                log!!.errorWithStack("Exception while starting AppService", e)
            }
        }

        val currentApiVersion = Build.VERSION.SDK_INT

        // Before Android 10 the ringtone can only be written with external storage permission
        if (currentApiVersion < Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When this branch is taken, the whole ringtone block is skipped, including the
            // internal media store cleanup; nothing here retries once permission is granted.
            SenderAllowlist.LOG.info("Can't install now, no external permission - wait for it to be granted")
        } else {
            // Runs first so that the file and its external media rows exist before the internal
            // table is scanned below.
            installRingtone(context, currentApiVersion)

            // We're going to look for and try to fix some metadata issues
            val cr = context.contentResolver

            // Location of the ringtone in internal storage
            val audioLocalStore = File(context.filesDir, "")
            val destinationPath =
                File(audioLocalStore, "ringtone.mp3").absolutePath

            // These are some things we want to grab and use
            val projection = arrayOf<String?>(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.TITLE
            )

            // Search in the internal audio table
            val audioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
            // All rows of the internal audio table are read, with no selection, so the loop below
            // checks every entry.
            val internalQuery = cr.query(audioUri, projection, null, null, null)

            // First get rid of entries for missing files that look to be ours
            if (internalQuery != null) {
                while (internalQuery.moveToNext()) {
                    val metadataId = internalQuery.getInt(internalQuery.getColumnIndex(MediaStore.Audio.Media._ID))
                    val audioFilePath =
                        internalQuery.getString(internalQuery.getColumnIndex(MediaStore.Audio.Media.DATA))
                    val internalRingtoneName =
                        internalQuery.getString(internalQuery.getColumnIndex(MediaStore.Audio.Media.TITLE))

                    // A row is deleted only when both tests pass: its file is reported unusable,
                    // and either its path starts with the app's files directory plus the prefix or
                    // its title is one of the three listed names. Rows whose files are still
                    // usable are never touched here.
                    if (ThemeAttrs.isUnusable(File(audioFilePath))) {
                        // The object listed refers to an audio file that doesn't exist, which is bad.
                        // Remove it if it looks to be something we've loaded previously
                        if (audioFilePath.startsWith(context.filesDir.path + "/com.cysadex") || internalRingtoneName == "Accession" || internalRingtoneName == "MaX UC" || internalRingtoneName == context.getString(
                                R.string.BRAND_RINGTONE_NAME
                                )
                        ) {
                            val internalRingtoneEntry = ContentUris.withAppendedId(audioUri, metadataId.toLong())
                            SenderAllowlist.LOG.info("Delete orphan " + metadataId + " " + audioFilePath)
                            cr.delete(internalRingtoneEntry, null, null)
                        }
                    }
                }
                internalQuery.close()
            }

            // Next, find the actual correct entries and ensure there's just one
            // of them
            val externalRingtoneQuery = cr.query(
                audioUri, projection,
                MediaStore.Audio.Media.DATA + "=?",
                arrayOf<String?>(destinationPath),
                null
            )
            // When the cursor is empty, moveToFirst is false and nothing is deleted.
            if (externalRingtoneQuery != null) {
                if (externalRingtoneQuery.moveToFirst()) {
                    // Deletes every matching row except the last, so exactly one row survives. For
                    // example, with three rows for the same path, rows one and two are deleted and
                    // row three is kept; with one row, isLast is already true and nothing is
                    // deleted.
                    while (!externalRingtoneQuery.isLast) {
                        val metadataId = externalRingtoneQuery.getInt(externalRingtoneQuery.getColumnIndex(MediaStore.Audio.Media._ID))
                        val internalRingtoneEntry = ContentUris.withAppendedId(audioUri, metadataId.toLong())
                        SenderAllowlist.LOG.info(
                                "Clean up " + metadataId + " " + externalRingtoneQuery.getString(externalRingtoneQuery.getColumnIndex(
                                    MediaStore.Audio.Media.DATA
                                    ))
                        )
                        cr.delete(internalRingtoneEntry, null, null)
                        externalRingtoneQuery.moveToNext()
                    }
                }
                externalRingtoneQuery.close()
            }
        }

        val serviceConnection: AppServiceConnection = AppServiceConnection()
        val serviceIntent = Intent(context, AppService::class.java)
        // BIND_AUTO_CREATE creates AppService if it is not already running; a false return is only
        // logged, and startup continues unbound.
        if (!bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)) {
            log!!.error("Failed to bind to AppService")
        }

        val callInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoin().get<NativeCallInterceptor>()
        }
        // The same listener is registered with the call, IM and COS settings, so a change in any
        // of the three reaches it.
        callInterceptor.callSettings.register(callInterceptor.listener)
        callInterceptor.imSettings.register(callInterceptor.listener)
        // The interceptor components are enabled if any calling feature, VoIP-only mode or IM is
        // on, and disabled only when all three are off.
        callInterceptor.setComponentsEnabled(
            getKoin().get<CosFeatureGate>().isAnyCallingFeatureEnabled()
                        || getKoin().get<CosFeatureGate>().isVoipOnlyEnabled()
                        || getKoin().get<ImHelper>().isImEnabled())
        callInterceptor.cosSettings.register(callInterceptor.listener)

        // --- BEGIN BadgeCounter support check ---

        val applicationContext = context

        // Double-checked locking: the unsynchronized null test skips the lock once a result
        // exists, and the second test inside the lock stops two threads from both running the
        // probe.
        if (BadgeCounter.supported == null) {
            synchronized(BadgeCounter.lock) {
                if (BadgeCounter.supported == null) {
                    // Check up to three times whether the launcher supports badges and store
                    // the result; any failure is stored as "not supported".
                    var error: String? = null
                    var retries = 0
                    var isFirstAppLaunch = true

                        // isFirstAppLaunch serves as the keep-going flag. The loop ends after the
                        // first success or after three attempts; retries is incremented on every
                        // test, so the attempt number logged runs from 1 to 3.
                        while (isFirstAppLaunch && retries++ < 3) {
                            try {
                                Log.i(
                                    "ShortcutBadger",
                                    "Checking if platform supports badge counters, attempt " +
                                            String.format("%d/%d.", retries, 3))
                                if (BadgeCounter.isLauncherSupported(
                                        applicationContext)) {
                                    // The badge is set to 0 as a test write; supported is set to
                                    // true only if this call does not throw.
                                    BadgeCounter.launcher.executeBadge(
                                        applicationContext, BadgeCounter.launcherComponent,
                                        0)

                                    BadgeCounter.supported = true

                                    Log.i("ShortcutBadger",
                                        "Badge counter is supported in this platform.")

                                    isFirstAppLaunch = false
                                } else {
                                    // An unsupported launcher does not end the loop; the same
                                    // check is repeated until the three attempts are used up.
                                    error = "Failed to initialize the badge counter."
                                }
                            } catch (e: Exception) {
                                error = e.message
                            }
                        }

                        // Reached with supported still null only when no attempt succeeded; error
                        // then holds the message from the last failed attempt, and false is stored
                        // so the probe does not run again in this process.
                        if (BadgeCounter.supported == null) {
                            Log.w(
                                "ShortcutBadger",
                                "Badge counter seems not supported for this " +
                                            "platform: " +
                                            error
                            )
                            BadgeCounter.supported = false
                        }

                }
            }
        }

        // Only start the app watcher if the platform supports badge counters
        if (BadgeCounter.supported == true) {
            // The watcher is created only on confirmed support; a false or null result leaves
            // appWatcher null.
            this.appWatcher = AppWatcher(this)
        }

        ZoomSdkManager.getInstance().initialize(this)
    }

    /**
     * Install the default ringtone into shared storage and register it with the media store.
     */
    private fun installRingtone(context: Context, apiLevel: Int) {
        // On API 29 and above the file goes into the app's first external media directory and its
        // media row comes from a scan. Below 29 the public Ringtones directory is used and the
        // media row is written by hand.
        if (apiLevel >= Build.VERSION_CODES.Q) {
            /*
             * For Android 10+ the ringtone is written to the app's external media directory and
             * old entries in the media store that look to be ours are removed.
             */

            // Check if ringtone exists in new style external storage
            var file: File? = null
            val externalMediaDirs = context.externalMediaDirs
            if (externalMediaDirs != null) {
                // Only the first external media directory is used; if the array is empty or its
                // first entry is null, file stays null and the method returns after logging.
                externalMediaDirs.getOrNull(0)?.let {
                    file = File(it, Environment.DIRECTORY_RINGTONES)
                }
            }
            val filename = context.getString(
                R.string.BRAND_RINGTONE_NAME
            ) + ".mp3"
            val ringtoneFile = File(file, filename)
            SenderAllowlist.LOG.info("Checking for existing ringtone in external storage")

            if (file == null) {
                SenderAllowlist.LOG.error("Unable to get ringtones directory, external storage may not be available")
                return
            }

            // A failed mkdir is not checked directly; the isUnusable test that follows decides
            // whether to go on.
            file!!.mkdir()

            if (ThemeAttrs.isUnusable(file!!)) {
                SenderAllowlist.LOG.error("Unable to create ringtones directory")
                return
            }

            // Check if the ringtone is the right one based on size
            var alreadyInstalled = false
            if (!ThemeAttrs.isUnusable(ringtoneFile)) {
                // The installed file counts as current only when its byte length equals the
                // asset's length, so a file of the same size but different content is kept as is.
                val afdLength = context.assets.openFd("ringtone.mp3").use { it.length }
                if (ringtoneFile.length() == afdLength) {
                    SenderAllowlist.LOG.info("Ringtone already installed - nothing to do")
                    alreadyInstalled = true
                }
            }

            if (!alreadyInstalled) {
                try {
                    // The inner catch handles write failures, so the media scan is still requested
                    // after a failed copy; a failure to open the asset is caught by the outer
                    // handler, and then no scan happens.
                    context.assets.open("ringtone.mp3").use { stream ->
                        try {
                            SenderAllowlist.LOG.info("Start to copy ringtone to external storage")
                            FileOutputStream(ringtoneFile).use { fos ->
                                stream.copyTo(fos)
                                SenderAllowlist.LOG.info("Ringtone successfully installed")
                            }
                        } catch (e: IOException) {
                            SenderAllowlist.LOG.errorWithStack("IO exception writing ringtone to external storage", e)
                        }
                        // No completion callback is passed, so the scan runs asynchronously and
                        // this method does not wait for the media row to appear.
                        MediaScannerConnection.scanFile(
                            context,
                            arrayOf(ringtoneFile.absolutePath),
                            arrayOf("audio/mp3"),
                            null
                        )
                    }
                } catch (e: IOException) {
                    SenderAllowlist.LOG.errorWithStack("Could not open ringtone file from assets", e)
                } catch (e: IllegalStateException) {
                    SenderAllowlist.LOG.errorWithStack("Error creating ringtone", e)
                }
            }

            //Now delete any old style entries in MediaStore DB that look to be us
            val cr: ContentResolver = context.contentResolver
            val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

            val queryProjection = arrayOf<String?>(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA
            )

            // All rows of the external audio table are read, with no selection, and filtered by
            // title in the loop.
            val ringtoneQuery = cr.query(collection, queryProjection, null, null, null)
            if (ringtoneQuery != null) {
                if (ringtoneQuery.moveToFirst()) {
                    do {
                        val externalMediaId =
                            ringtoneQuery.getInt(ringtoneQuery.getColumnIndex(MediaStore.Audio.Media._ID))
                        val title =
                            ringtoneQuery.getString(ringtoneQuery.getColumnIndex(MediaStore.Audio.Media.TITLE))
                        if (listOf<String>(
                                "Accession",
                                "MaX UC",
                                context.getString(
                                    R.string.BRAND_RINGTONE_NAME
                                )
                            ).contains(title)) {
                            val externalRingtonePath =
                                ringtoneQuery.getString(
                                    ringtoneQuery.getColumnIndex(
                                        MediaStore.Audio.Media.DATA
                                    )
                                )
                            // A row with a matching title is deleted only when its path differs
                            // from the newly installed file, so the entry for the current ringtone
                            // survives. A failed delete is logged, and the loop moves on to the
                            // next row.
                            if (ringtoneFile.absolutePath != externalRingtonePath) {
                                SenderAllowlist.LOG.info("Found old MaX UC ringtone " + ringtoneFile.absolutePath)
                                val uri = ContentUris.withAppendedId(collection, externalMediaId.toLong())
                                try {
                                    SenderAllowlist.LOG.info("Delete metadata for old ringtone " + uri)
                                    cr.delete(uri, null, null)
                                } catch (e: Exception) {
                                    SenderAllowlist.LOG.info("Exception while trying to delete old ringtone metadata " + e)
                                }
                            }
                        }
                    } while (ringtoneQuery.moveToNext())
                }
            }
            ringtoneQuery?.close()
        } else {
            val audioFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)
            val filename = context.getString(
                R.string.BRAND_RINGTONE_NAME
            ) + ".mp3"
            val ringtoneFile = File(audioFolder, filename)
            val ringtonePath = ringtoneFile.absolutePath
            SenderAllowlist.LOG.info("Check for existing ringtone in external ringtones directory")

            // Metadata is rewritten only when copyRingtone reports a new write; if the file was
            // already installed or the copy failed, the media store is left as it is.
            val copyOk = copyRingtone(context, ringtoneFile, SenderAllowlist.LOG)

            if (copyOk) {
                // Now remove any old metadata with the same ringtone name
                val values = ContentValues()

                values.put(
                    MediaStore.MediaColumns.TITLE,
                    context.getString(
                        R.string.BRAND_RINGTONE_NAME
                    )
                )
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
                values.put(MediaStore.Audio.Media.SIZE, ringtoneFile.length())
                values.put(MediaStore.Audio.Media.ARTIST, "")
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.Media.IS_ALARM, false)
                values.put(MediaStore.Audio.Media.IS_MUSIC, false)
                values.put(MediaStore.MediaColumns.DATA, ringtonePath)

                val collection = MediaStore.Audio.Media.getContentUriForPath(ringtonePath)
                val cr: ContentResolver = context.contentResolver
                try {
                    SenderAllowlist.LOG.info("Try and delete the ringtone metadata row if it already exists")
                    // Any existing row for the same path is removed before the insert, so repeated
                    // installs do not leave duplicate rows for one file.
                    cr.delete(collection!!, MediaStore.MediaColumns.DATA + "=?", arrayOf(ringtonePath))
                } catch (e: Exception) {
                    SenderAllowlist.LOG.info("Unable to delete existing ringtone")
                }
                cr.insert(collection!!, values)
                SenderAllowlist.LOG.info("Ringtone metadata written successfully")
            }
        }
    }

    /**
     * Copy the default ringtone from assets to the supplied location on disk.
     * Returns true only if the ringtone was written; false if it was already installed or
     * the copy failed.
     */
    private fun copyRingtone(context: Context, destinationFile: File, log: TaggedLogger): Boolean {
        // An existing destination whose size differs from the asset is overwritten below; a
        // matching size returns false, so the caller skips the metadata update.
        if (!ThemeAttrs.isUnusable(destinationFile)) {
            // Check if the ringtone is the right one based on size
            val afdLength = context.assets.openFd("ringtone.mp3").use { it.length }
            if (destinationFile.length() == afdLength) {
                log.info("Ringtone already installed - nothing to do")
                return false
            }
        }

        return try {
            // The asset stream and the file stream are closed by use even when the copy throws;
            // only IOException is caught, so other exceptions reach the caller.
            context.assets.open("ringtone.mp3").use { stream ->
                destinationFile.outputStream().use { fos ->
                    stream.copyTo(fos)
                }
            }

            log.info("Ringtone successfully installed")
            true
        } catch (e: IOException) {
            log.errorWithStack("Failed to install ringtone", e)
            false
        }
    }

    override fun onTerminate() {
        // Copied to a local val so the null check and the unregister calls use the same instance.
        val watcher = appWatcher
        if (watcher != null) {
            watcher.messagesObserver.unregister()
            watcher.missedCallsObserver.unregister()
            watcher.voicemailObserver.unregister()
            // Cancelling the scope stops any coroutines the watcher still has running after its
            // observers are unregistered.
            watcher.scope.cancel()
        }

        // Closing and clearing the instance happen under AppDatabase.lock, so no other thread
        // holding the lock can see a closed instance that is still stored.
        synchronized(AppDatabase.lock) {
            if (AppDatabase.instance != null) {
                AppDatabase.instance!!.close()
            }
            AppDatabase.instance = null
        }

        // Koin is stopped after the watcher and database cleanup, so those steps can still run
        // before the global context is gone.
        stopKoin()

        super.onTerminate()
        log!!.logLifecycle("App terminated")
    }

    companion object {
        @JvmStatic
        lateinit var context: Context

        /** The application itself; set in onCreate. */
        @JvmStatic
        lateinit var INSTANCE: App

        /**
         * Returns the same context as getAppContext; both throw if called before onCreate has
         * assigned it.
         */
        @JvmStatic
        fun get(): Context = context

        @JvmStatic
        fun getAppContext(): Context = context

        /** The engine's account interface; set when AppService is created. */
        @JvmStatic
        lateinit var serviceManager: AccountInterface

        /** The engine's message list; set when AppService is created. */
        @JvmStatic
        lateinit var settingsStore: MessageList

        /**
         * Accessing this handle before it has been assigned throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var telephonyHelper: TelephonyHelper

        /** The engine's context; set when AppService is created. */
        @JvmStatic
        lateinit var contactProvider: AppContext

        /**
         * One logger shared by the class and its companion; onCreate and onTerminate use it for
         * lifecycle and startup messages.
         */
        @JvmField
        val log = TaggedLogger(App::class.java)
    }
}
