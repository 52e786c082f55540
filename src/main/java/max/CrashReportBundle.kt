/*
 * Builds a diagnostic report for the app and returns the files and text needed to send it.
 * createReport writes text and XML files describing the device, account, settings, permissions,
 * memory, storage and recent call, chat and network history into the log directory. It then
 * rotates older log copies and packs the listed logs, plus the newest Zoom log, into a zip that is
 * password-protected when a password is given. The result holds content URIs for the zip and the
 * XML report, and a short message body. The report ID, unique ID, timestamp and zip name live in
 * the companion and are set during createReport before reportFileName reads them, so the XML and
 * zip names depend on that order. Most write helpers log failures instead of throwing, so a report
 * is still returned when single files cannot be written.
 */
package max

import org.koin.core.Koin

import android.accounts.AccountManager
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.ContactsContract
import androidx.core.content.FileProvider
import androidx.core.content.PermissionChecker
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.koin.core.component.KoinComponent
import net.lingala.zip4j.io.outputstream.ZipOutputStream
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod

/**
 * Result of one report: attachments holds two content URIs, the log archive first and the XML
 * report second, and body is the text sent with them. The constructor is private, so instances
 * come only from createReport.
 */
class CrashReportBundle private constructor(val attachments: ArrayList<Uri>, val body: String, reportId: String) {
    /**
     * Does all the work; as a KoinComponent it can call getKoin() to resolve the services the
     * report reads. Its public var fields are overwritten by each createReport call and are shared
     * by every caller in the process.
     */
    companion object Builder : KoinComponent {

        private val log = TaggedLogger(CrashReportBundle::class.java)

        // Fields used for the creation of one report.
        var uniqueId: String? = null

        /**
         * Set by createReport either to the caller's existing report UUID, unchanged, or to a new
         * 32-character value; it appears in file names, the XML reportid element and the message
         * body.
         */
        var reportId: String? = null // ID of this accession

        /**
         * Copy of uniqueId for the current report; reportFileName uses it as the middle part of
         * every report file name.
         */
        var reportUuid: String? = null
        /**
         * Formatted with the pattern yyMMdd-HHmmss, so it is six digits, a dash and six more
         * digits, and makes report file names differ from one second to the next.
         */
        var reportTimestamp: String? = null
        /**
         * Set in zipLogFiles from reportFileName("zip"), so the archive shares the XML report's
         * name stem and differs only in extension.
         */
        var zipFileName: String? = null

        /**
         * Locale.ROOT keeps the formatted timestamp free of locale-specific digits, whatever the
         * device locale is.
         */
        private val timestampFormat = SimpleDateFormat("yyMMdd-HHmmss", Locale.ROOT)

        /**
         * Drives both the rotation loop and the zip step, in this order, which is also the order
         * of entries in the archive. Entries with a slash are absolute paths. Other entries are
         * looked up in the log directory when zipped, falling back to the app's private files
         * directory. Names that exist in neither place are left out of the archive.
         */
        private val logFileNames: List<String> = listOf(
            "startup.txt",
            "devicelog.txt",
            "settings.txt",
            "preferences.txt",
            "info.txt",
            "info.xml",
            "threaddump.txt",
            ErrorReporter.getRotatedName("threaddump.txt"),
            "xmpp.log",
            ErrorReporter.getRotatedName("xmpp.log"),
            "register.txt",
            ErrorReporter.getRotatedName("register.txt"),
            "battery.txt",
            ErrorReporter.getRotatedName("battery.txt"),
            "contacts.log",
            ErrorReporter.getRotatedName("contacts.log"),
            "sip-log.csv",
            ErrorReporter.getRotatedName("sip-log.csv"),

            "logfile.txt",
            "backuplogfile.txt",
            "uncaughtexception.txt",

            // Audio/video logs
            RtpLogger.LogType.Audio.fileName(),
            RtpLogger.LogType.Audio.backupFileName(),
            RtpLogger.LogType.Video.fileName(),
            RtpLogger.LogType.Video.backupFileName(),

            "/data/anr/traces.txt",

            "files.txt"
        )

        /**
         * Divides by 1024 up to three times, each time only while the value is strictly greater
         * than 1024, then prints two decimals with US formatting. For example, 1536 gives 1.50 KB,
         * 1024 stays 1024.00 B, and 3221225472 gives 3.00 GB. Larger values remain in GB.
         */
        fun formatBytes(bytes: Long): String {
            var double = bytes.toDouble()
            var unit = "B"

            if (double > 1024) {
                double /= 1024
                unit = "KB"
            }
            if (double > 1024) {
                double /= 1024
                unit = "MB"
            }
            if (double > 1024) {
                double /= 1024
                unit = "GB"
            }
            return String.format(Locale.US, "%.2f %s", double, unit)
        }

        /**
         * Returns an empty string for a granted permission, so only problems are listed. Otherwise
         * it returns one indented line, Revoked for an app-op denial and Denied for any other
         * result. It drops everything up to the first dot, so android.permission.CAMERA is shown
         * as permission.CAMERA.
         */
        fun getPermissionStatus(context: Context, permission: String): String {
            val perm = PermissionChecker.checkSelfPermission(context, permission)
            return if (perm == PermissionChecker.PERMISSION_GRANTED) {
                ""
            } else {
                "${if (perm == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                    "    Revoked"
                } else {
                    "    Denied"
                }} permission: ${permission.substring(permission.indexOf('.') + 1)}\n"
            }
        }

        /*
            Writes an error report and returns its attachments and body.
        */
        fun createReport(errorReportParams: ErrorReportParams): CrashReportBundle {
            // Write the device log into the log directory first.
            val logDir = getLogDirectory(errorReportParams.context)

            // A failure to capture the device log with an IOException only logs a warning; the
            // report continues without a fresh devicelog.txt.
            try {
                val systemLogFile = File(logDir, "devicelog.txt")
                LogcatDumper.writeLogcatToFile(systemLogFile)
            } catch (e: IOException) {
                log.warn("Failed to write logs to file")
            }

            // Get an ID for this report: reuse the existing one, or take a random UUID without
            // its dashes and last three characters and append "and".
            reportId =
                errorReportParams.existingReportUUID ?: UUID.randomUUID().toString().replace("-", "")
                    .run { substring(0, length - 3) } + "and"

            // Get the unique ID kept in preferences, creating and storing one if there is none yet.
            if (uniqueId == null) {
                val uniqueIdPreference = UniqueIdPreference()
                // The value read here is keyed "PREF_UNIQUE_ID" in the same store a new ID is
                // written to. Once set, uniqueId is kept in the companion for the rest of the
                // process, and later reports skip this block.
                uniqueId = uniqueIdPreference.getString("PREF_UNIQUE_ID") ?: run {
                    val newId = UUID.randomUUID().toString()
                    uniqueIdPreference.putString("PREF_UNIQUE_ID", newId)
                    newId
                }
            }
            // Unlike reportId, reportUuid keeps the same value for every report this process
            // creates, because uniqueId is cached in the companion.
            reportUuid = uniqueId!!

            // Taken once here so that the XML file name and the zip name built later by
            // reportFileName carry the same timestamp.
            reportTimestamp = timestampFormat.format(Date())

            // Log all startup info
            StartupDateStore.logger.info("Startup dates: " + StartupDateStore.loadStartupDates(errorReportParams.context))

            // Log the settings from the database
            writeTextFile(
                errorReportParams.context, "settings.txt",
                StringBuilder().append("PPS Config:\n")
                    .append(if (ppsConfigLoaded().getPpsData() == null) "\tNone" else ppsConfigLoaded().getPpsData().toString())
                    .append("\n\nRaw Cos Database:\n")
                    .append(cosDb().dumpContents())
                    .append("\n\nCombined CoS values:\n").append(combinedCos().cos)
                    .append("\n\nMailbox Database:\n").append(errorReportParams.mailboxString).append("\n\nPoll report\n")
                    .append(
                        StringBuilder().also {
                            // The map is read under its own monitor, so code that also locks it
                            // cannot change it mid-loop. Null values are skipped, and each
                            // remaining entry becomes one line of the Poll report section.
                            val instances = CometRequestStats.instances
                            synchronized(instances) {
                                for (stats in instances.values) {
                                    if (stats != null) {
                                        it.append(stats.toString())
                                        it.append('\n')
                                    }
                                }
                            }
                        }.toString()
                    ).toString()
            )

            // Log the contents of shared preferences
            writeTextFile(errorReportParams.context, "preferences.txt", StringBuilder().apply {
                // Every file name in the app's shared_prefs directory is passed to
                // AccountTypes.appendPreferenceFile. Any exception ends the listing, and its text
                // is written into preferences.txt instead of failing the report.
                try {
                    val preferencesPath = File(App.INSTANCE.applicationInfo.dataDir, "shared_prefs")
                    if (preferencesPath.exists() && preferencesPath.isDirectory) {
                        for (prefName in preferencesPath.list()) {
                            AccountTypes.appendPreferenceFile(this, prefName)
                        }
                    }
                } catch (e: Exception) {
                    append("Exception while logging SharedPreferences: ")
                    append(e)
                }
            }.toString())

            // Log a thread dump, keeping the previous one as a backup
            var threadDumpWriter: OutputStreamWriter? = null
            try {
                // threaddump.txt lives in the app's private files directory, not the log
                // directory; zipLogFiles reaches it through the openFileInput fallback in
                // addFileToZip.
                val threadDumpFile = errorReportParams.context.getFileStreamPath("threaddump.txt")
                // The previous dump is renamed to its rotated name before openFileOutput truncates
                // the file, so one older dump is kept beside the new one.
                if (threadDumpFile.exists()) {
                    threadDumpFile.renameTo(errorReportParams.context.getFileStreamPath(ErrorReporter.getRotatedName("threaddump.txt")))
                }
                val threadDumpStream = errorReportParams.context.openFileOutput("threaddump.txt", Context.MODE_PRIVATE)
                threadDumpWriter = OutputStreamWriter(threadDumpStream, "UTF-8")
                threadDumpWriter.write("Time: " + Date() + "\n")
                ThreadDumper.dumpThreads(threadDumpWriter)
            } catch (e: Exception) {
                // Any failure in the dump is logged with its stack, and the report continues; the
                // finally block closes the writer whether or not writing succeeded.
                ThreadDumper.LOG.errorWithStack("Failed to write thread dump", e)
            } finally {
                Closer.closeQuietly(threadDumpWriter)
            }

            // Runs after the settings, preferences and thread dump files are written, and before
            // the logs are listed, rotated and zipped.
            CrashHandler.getInstance().flushLogs()

            // Create the XML report.
            val reportFileName = reportFileName("xml")
            // Both vars are set inside the try. If getPackageInfo throws, packageName may already
            // hold the real name while appVersion stays empty; both later feed the XML branding
            // and appversion elements.
            var packageName = "Unknown"
            var appVersion = ""
            // On any exception the version block becomes an error line in info.txt instead of
            // stopping the report.
            val versionInfo: String = try {
                packageName = errorReportParams.context.packageName
                val info = errorReportParams.context.packageManager.getPackageInfo(packageName, 0)
                appVersion = info.versionName
                "Version Code: ${info.versionCode}\n" +
                        "Version: $appVersion\nPackage Name: $packageName\n" +
                        "Build Time: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.ROOT).format(Date(1626840115319L))}\n" +
                        "Build Number: 18718\nGit SHA: 1857e2ad\nGit Branch: V2.33.40maint\n"
            } catch (ex: Exception) {
                log.error("Exception while retrieving package info $ex")
                "Exception while retrieving version info $ex"
            }

            val cpAccountVersion = getAccount().siVersion
            val accountUserName = getAccount().getPhoneNumber()
            val mailboxeLength = errorReportParams.context.getString(R.string.BRAND_MAILBOX_LENGTH)
            val logId = errorReportParams.context.getString(R.string.BRAND_SPAM_FILTER_IDENTIFIER)
            // The crash ID line is added only when a crash session exists and reports having an
            // ID; otherwise crashIdInfo is empty and adds nothing.
            val crashSession = getKoin().get<NotifyService>().crashSession as NotifyService.CrashSession?
            val crashIdInfo = if (crashSession != null && crashSession.hasCrashId) {
                "Crash ID: " + crashSession.crashId
            } else {
                ""
            }
            val deviceId = getKoin().get<DeviceIdentity>().androidId
            val currentTimeMillis = System.currentTimeMillis()
            // Joins the device's Android ID and the current time in hexadecimal; a time of 255 ms
            // would give the ID followed by .ff. The same currentTimeMillis feeds the XML
            // timestamp, so both describe one moment.
            val errorReportId = deviceId + "." + java.lang.Long.toHexString(currentTimeMillis)

            // Holds only the header lines; systemInfo is appended to it when info.txt is written.
            val builder = StringBuilder()

            // Report if this crash handler was run after an uncaught exception.
            builder.append("Uncaught exception: ").append(errorReportParams.isCrashReport)
                .append("\nError Report ID: ").append(errorReportId).append("\n")

            // Log Memory Values
            val instance = Runtime.getRuntime()

            // Device-wide memory figures, filled in by ActivityManager; they are separate from the
            // heap figures taken later from the Runtime instance.
            val memoryInfo = ActivityManager.MemoryInfo()
            errorReportParams.context.getSystemService(ActivityManager::class.java)!!
                .getMemoryInfo(memoryInfo)

            // An empty branding string leaves the error log ID line out entirely.
            val spamId = if (logId.isEmpty()) "" else "Service Provider error log ID: $logId\n"

            val ssl = if (getAccount().isSslEnabled()) "SSL enabled" else "SSL not enabled"
            val account =
                StringBuilder().append("Host: ").append(getAccount().getHost()).append('\n')
                    .append("Cust: ").append(getAccount().getCustomer()).append('\n').append(ssl).append('\n')
                    .append("CP Version: ").append(cpAccountVersion).toString()

            // Collects the Application section and every section after it, in the order they
            // appear in info.txt.
            val systemInfo = StringBuilder().append("\nApplication\n\n").append(versionInfo).append(spamId)
                .append("Not using CDAP").apply {
                    append("\n")
                    append(account)
                    append('\n')
                    append("Login Number: ")
                    append(errorReportParams.voipNumber)
                    append('\n')
                    // The chat account line appears only when IM is enabled and a chat message
                    // store currently exists.
                    append(
                        if (getKoin().get<ImHelper>()
                                .isImEnabled() && ChatMessageStore.current() != null) {
                            StringBuilder().apply {
                                append("Chat account: ").append(AccountTypes.getString("im_address", "Not set"))
                                append('\n')
                            }.toString()
                        } else {
                            ""
                        }
                    )
                    append("Name: ")
                    append(accountUserName)
                    append('\n')
                    append("Mailbox length: ")
                    append(mailboxeLength)
                    append('\n')
                    append(crashIdInfo)
                }

            // Check settings that can disable background sync.
            var syncSettings = ""

            // Master sync being off adds one line, whatever accounts exist.
            if (!ContentResolver.getMasterSyncAutomatically()) {
                syncSettings =
                    "$syncSettings" + "Master synchronisation switch is disabled in settings\n"
            }

            // Iterate over all Accounts known to the OS and check their settings
            val accounts = AccountManager.get(errorReportParams.context)
                .getAccountsByType(AccountTypes.ACCOUNT_TYPE)
            // Each account of the app's type is checked for two sync authorities, and each
            // disabled one adds a line. Two accounts with contact sync off therefore produce two
            // identical lines.
            for (account in accounts) {
                if (!ContentResolver.getSyncAutomatically(
                        account,
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241"
                    )
                ) {
                    syncSettings =
                        "${syncSettings}Syncing is disabled in account settings\n"
                }

                if (!ContentResolver.getSyncAutomatically(
                        account,
                        ContactsContract.AUTHORITY
                    )
                ) {
                    syncSettings =
                        "${syncSettings}Syncing of contacts is disabled in account settings\n"
                }
            }
            systemInfo.append(syncSettings)

            // Also check battery optimization (Doze mode)
            if (!(errorReportParams.context.getSystemService(PowerManager::class.java)!!).isIgnoringBatteryOptimizations(
                    errorReportParams.context.packageName
                )
            ) {
                // The warning line is added only when the package is not exempt from battery
                // optimization; either way the section ends with a newline.
                systemInfo.append("\nBattery Optimization is on\n")
            } else {
                systemInfo.append("\n")
            }

            // GC histogram
            systemInfo.apply {
                // Debug.getRuntimeStat returns null for a stat the runtime does not know, and
                // StringBuilder then appends the text null.
                append("GC histogram ").append(Debug.getRuntimeStat("art.gc.gc-count-rate-histogram"))
                append('\n')
                append("GC blocking histogram ")
                append(Debug.getRuntimeStat("art.gc.blocking-gc-count-rate-histogram"))
                append("\n")

            }

            // Stamina info. Only available on Sony phones
            val super_stamina_status =
                errorReportParams.context.registerReceiver(null, IntentFilter("com.sonymobile.SUPER_STAMINA"))
            // With a null receiver, registerReceiver registers nothing and only returns the
            // current sticky broadcast for the filter. A null result means there is no such
            // broadcast, and the STAMINA line is skipped.
            if (super_stamina_status != null) {
                val isStaminaEnabled =
                    super_stamina_status.getBooleanExtra("state", false)
                systemInfo.apply {
                    append("STAMINA mode ")
                    append(isStaminaEnabled)
                    append('\n')
                }
            }

            // Check if permissions have been revoked by the user
            var permission_info = ""
            try {
                val permissions = errorReportParams.context.packageManager
                    .getPackageInfo(errorReportParams.context.packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions
                // Each requested permission that is not granted adds one line; granted ones add
                // nothing, so an app with all permissions granted leaves the Permissions section
                // empty.
                for (permission in permissions) {
                    permission_info += getPermissionStatus(
                        errorReportParams.context,
                        permission
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // Only a missing package is caught here; it replaces the list with a single
                // failure line.
                permission_info += "    Failed to read permissions"
            }
            systemInfo.apply {
                append("\nPermissions\n")
                append(permission_info)
                append("\n").append("Device\n\n").append("OS Name: Android\n").append("OS Version: ")
                append(Build.VERSION.RELEASE).append(" / ").append(Build.VERSION.SDK_INT)
                append(" / ").append(Build.BOOTLOADER).append('\n').append("Model: ")
                append(Build.MODEL).append('\n').append("Device: ").append(Build.DEVICE)
                append('\n').append("Build: ").append(Build.DISPLAY).append(" / ")
                append(Build.ID).append(" / ").append(Build.TYPE).append(" / ")
                append(Build.USER).append(" / ").append(Build.TAGS).append(" / ")
                append(Build.FINGERPRINT).append('\n').append("Product: ")
                append(Build.PRODUCT).append('\n').append("Manufacturer: ")
                append(Build.MANUFACTURER).append('\n').append("Brand: ")
                append(Build.BRAND).append('\n').append("Processor Cores: ")
                append(instance.availableProcessors()).append('\n').append("Client ID: ")
                // Client ID is the same voipNumber printed as Login Number above and as the XML
                // clientid element.
                append(errorReportParams.voipNumber).append('\n').append("Locale: ")
                append(Locale.getDefault()).append('\n')
                append(
                    "Screen Reader: " +
                            if (getKoin().get<FullScreenNotificationPolicy>().isSpokenFeedbackEnabled()) "Enabled" else "Disabled"
                )
            }

            // The Calls section appears only when some calling feature is enabled. Inside it, each
            // history summary appears only when that history has entries.
            val callStats =
                StringBuffer().apply {
                    if (getKoin().get<CosFeatureGate>().isAnyCallingFeatureEnabled()) {
                        append("\nCalls\n\nLast SIP Call ID: ")
                        append(AccountTypes.getString("SipCallID", "No calls yet made"))
                        append("\n")

                        val mosScoresStats = DiagnosticHistory.MOS_SCORES
                        if (!mosScoresStats.isEmpty()) {
                            append("\nSuccessful:\n")
                            append(mosScoresStats.summary())
                        }

                        val failedCalls = DiagnosticHistory.FAILED_CALLS
                        if (!failedCalls.isEmpty()) {
                            append("\nFailed:\n")
                            append(failedCalls.summary())
                        }
                    }
                }

            // The Chat messages heading is written only when IM is enabled and at least one of the
            // sent or failed histories has entries, so no heading is printed without content.
            val chatSection = StringBuffer().apply {
                if (getKoin().get<ImHelper>().isImEnabled()
                ) {
                    val sentIms = DiagnosticHistory.SENT_IMS
                    val failedIms = DiagnosticHistory.FAILED_IMS
                    if (!sentIms.isEmpty() || !failedIms.isEmpty()) {
                        append("\nChat messages\n")

                        if (!sentIms.isEmpty()) {
                            append("\nSent:\n")
                            append(sentIms.summary())
                        }
                        if (!failedIms.isEmpty()) {
                            append("\nFailed:\n")
                            append(failedIms.summary())
                        }
                    }
                }
            }

            systemInfo.append(callStats)
            systemInfo.append(chatSection)

            // The Recent Networks section is left out entirely when the network history is empty.
            val networkStats = StringBuffer().apply {
                val networkTypes = DiagnosticHistory.NETWORKS
                if (!networkTypes.isEmpty()) {
                    append("\nRecent Networks\n\n")
                    append(networkTypes.summary())
                }
            }
            systemInfo.apply {
                append(networkStats)
                // Memory Section
                append("\nMemory\n\n")

                // Heap figures come from the Runtime instance: free and total describe the current
                // heap, and max is the limit it may grow to.
                append("Free Heap Memory: ").append(formatBytes(instance.freeMemory()))
                    .append('\n')
                append("Total Heap Memory: ").append(formatBytes(instance.totalMemory()))
                    .append('\n')
                append("Max Heap Memory: ").append(formatBytes(instance.maxMemory()))
                    .append('\n').append("\n")
                append(if (memoryInfo.lowMemory) "Low Memory!" else "")
                // Threshold, available and total memory describe the whole device and come from
                // memoryInfo, filled in earlier.
                append("Threshold Memory: ").append(formatBytes(memoryInfo.threshold))
                    .append('\n')
                append("Available Memory: ").append(formatBytes(memoryInfo.availMem))
                    .append('\n').append("Total Memory: ").append(formatBytes(memoryInfo.totalMem))
                    .append('\n')

                // Storage Section
                append("\nStorage\n\n")
                // Each storage line shows free, available and total sizes separated by slashes, as
                // built by getStorageSummary.
                append("Root Directory: ").append(getStorageSummary(Environment.getRootDirectory()))
                    .append('\n')
                // Check if the auxiliary storage location (SD card etc.) is available
                append("External Storage: ")
                val storageState = Environment.getExternalStorageState()
                when (storageState) {
                    // Read-only media still counts as present. getExternalFilesDir can still
                    // return null, and then Unavailable is printed.
                    Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY -> {
                        val externalData = errorReportParams.context.getExternalFilesDir(null)
                        append(externalData?.let { getStorageSummary(externalData) } ?: "Unavailable")
                    }

                    else -> {
                        // Any other state is printed as the Environment state string itself after
                        // the dash.
                        append("Unavailable - $storageState")
                    }
                }

                append('\n')

                // Debugging Section
                if (TaggedLogger.debugEnabled) {
                    append("\nDebugging Options\n\n")
                    append(if (TaggedLogger.debugEnabled) "Debug Logging Enabled\n" else "")
                }
            }

            // info.txt gets the header lines from builder followed by systemInfo; this append
            // changes builder itself.
            writeTextFile(errorReportParams.context, "info.txt", builder.append(systemInfo.toString()).toString())

            // The same XML text is built once and written to two files below.
            val xml = StringBuilder()
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<accession>\n")
            // The timestamp element holds whole seconds, so a currentTimeMillis of 123456 gives
            // 123.
            xml.append(xmlElement("timestamp", (currentTimeMillis / 1000).toString()))
            xml.append(xmlElement("customer", getAccount().getCustomer()))
            xml.append(xmlElement("platform", "Android"))
            xml.append(xmlElement("manufacturer", Build.MANUFACTURER))
            xml.append(xmlElement("device", "${Build.MODEL} (${Build.DEVICE})"))
            xml.append(xmlElement("osversion", Build.VERSION.RELEASE))
            xml.append(
                xmlElement(
                    "language",
                    errorReportParams.context.resources.configuration.locale.language
                )
            )
            // Empty when package info could not be read.
            xml.append(xmlElement("appversion", appVersion))
            xml.append(
                xmlElement(
                    "crashreport", if (errorReportParams.isCrashReport) {
                        "yes"
                    } else {
                        "no"
                    }
                )
            )
            // Both crashreport and sentonrestartaftercrash come from the same isCrashReport flag,
            // so they always carry the same yes or no value.
            xml.append(
                xmlElement(
                    "sentonrestartaftercrash",
                    if (errorReportParams.isCrashReport) "yes" else "no"
                )
            )
            // reportid and uuid match the parts embedded in the report and archive file names,
            // which lets the XML be paired with its files.
            xml.append(xmlElement("reportid", reportId))
            xml.append(xmlElement("clientid", errorReportParams.voipNumber))
            xml.append(xmlElement("branding", packageName))
            xml.append(xmlElement("username", ""))
            xml.append(
                xmlElement(
                    "locale",
                    errorReportParams.context.resources.configuration.locale.toString()
                )
            )
            xml.append(xmlElement("uuid", reportUuid))
            xml.append(xmlElement("ip", ""))
            xml.append(xmlElement("mediacapture", "no"))
            // The user's text passes through xmlElement, so an ampersand or a less-than sign in it
            // does not break the document.
            xml.append(xmlElement("usermessage", errorReportParams.report))
            xml.append(xmlElement("exception", ""))
            xml.append(xmlElement("git-sha", "1857e2ad"))
            xml.append(xmlElement("git-branch", "V2.33.40maint"))
            xml.append(xmlElement("build-number", "18718"))
            xml.append(xmlElement("dev-build", "no"))
            xml.append("")
            xml.append("</accession>\n")
            // The XML is written under the report file name, which becomes its own attachment. It
            // is also written as info.xml, one of the logFileNames, so it goes into the zip too.
            writeTextFile(errorReportParams.context, reportFileName, xml.toString())
            writeTextFile(errorReportParams.context, "info.xml", xml.toString())

            // The body is the user's report text followed by a blank line and the report ID, so
            // the ID can be quoted back.
            val reportBody = StringBuilder().append(errorReportParams.report).append("\n\nReport ID: ")
                .append(reportId).append('\n').toString()

            // Write list of current files (with their total size)
            try {
                // files.txt is written into the log directory so the zip step finds it through
                // logFileNames.
                val infoFile = File(logDir, "files.txt")
                FileOutputStream(infoFile).use { outputStream ->
                    val logOutputStream = BufferedWriter(
                        OutputStreamWriter(
                            outputStream
                        )
                    )
                    logOutputStream.use { stream ->
                        stream.append("This is a list of files in the app's private directory.\n")
                        val root: File = File(errorReportParams.context.applicationInfo.dataDir)
                        // Walks the app's data directory from the root with an empty prefix; the
                        // value it returns is printed as the total in bytes.
                        val filesProcessed = FileTreeWriter.writeFileSizes(stream, root, "")
                        stream.append("Total size: ").append("$filesProcessed bytes.\n")
                    }
                }
            } catch (e: IOException) {
                // The file list is left out if it cannot be written
            }

            // Tidies older copies of each log before zipping. A relative name with both a .1 copy
            // and a rotated copy loses the .1 copy. A name with only a .1 copy has it renamed to
            // the rotated name. Nothing changes when neither exists.
            for (logFileName in logFileNames) {
                val oldLogFile: File
                val latestLogFile: File
                // For absolute paths, old and latest are the same File, so the first branch fails
                // on equality and the second fails because both exist or both are missing.
                if (logFileName.contains("/")) {
                    // This is an absolute path
                    oldLogFile = File(logFileName)
                    latestLogFile = File(logFileName)
                } else {
                    // Relative names are looked up in the app's private files directory, where the
                    // .1 suffix marks the older copy and the rotated name marks the backup.
                    oldLogFile = errorReportParams.context.getFileStreamPath("$logFileName.1")
                    latestLogFile = errorReportParams.context.getFileStreamPath(ErrorReporter.getRotatedName(logFileName))
                }

                if (latestLogFile.exists() && oldLogFile.exists() && oldLogFile != latestLogFile) {
                    oldLogFile.delete()
                } else if (!latestLogFile.exists() && oldLogFile.exists()) {
                    // Rename the previous log file
                    oldLogFile.renameTo(errorReportParams.context.getFileStreamPath(ErrorReporter.getRotatedName(logFileName)))
                }
            }

            // Must come after reportId, reportUuid and reportTimestamp are set, because the
            // archive name comes from reportFileName; a null password gives an unencrypted
            // archive.
            val latestLogArchive =
                zipLogFiles(errorReportParams.context, logDir, errorReportParams.password)
            // FileProvider maps the file to a content URI under this authority. It throws
            // IllegalArgumentException if the file lies outside the paths configured for that
            // provider.
            val latestLogArchiveUri =
                FileProvider.getUriForFile(
                    errorReportParams.context,
                    "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp",
                    latestLogArchive
                )

            // Built from the log directory and the same report file name that writeTextFile used
            // for the XML above.
            val reportFilePath = File(getLogDirectory(errorReportParams.context), reportFileName)
            val reportFileUri = FileProvider.getUriForFile(
                errorReportParams.context,
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp",
                reportFilePath
            )

            // The order is fixed: the archive URI goes first and the XML report URI second.
            val attachments = arrayListOf<Uri>()
            // Add attachment with the zipped log files (encrypted if a password is given)
            attachments.add(latestLogArchiveUri)
            // Add attachment with the XML report
            attachments.add(reportFileUri)
            attachments.forEach {
                log.info("Attachment URI: $it")
            }
            return CrashReportBundle(attachments, reportBody, reportId!!)
        }

        /**
         * Joins the companion's timestamp, unique ID and report ID. For example, timestamp T, uuid
         * U and id R with extension xml give report-T-U-R.xml. Any part still unset prints as
         * null.
         */
        private fun reportFileName(extension: String): String {
            return "report-" + reportTimestamp + "-" + reportUuid + "-" + reportId + "." + extension
        }

        /**
         * Each of these lazy holders resolves its service from Koin on first use and then reuses
         * it; SYNCHRONIZED makes concurrent first calls resolve it only once.
         */
        private val accountLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<BrandingUtils>() }
        private fun getAccount(): BrandingUtils {
            return accountLazy.value
        }

        private val ppsConfigLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<PpsDataStore>() }
        private fun ppsConfigLoaded(): PpsDataStore {
            return ppsConfigLazy.value
        }

        private val cosLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<CosSettingsDao>() }
        private fun cosDb(): CosSettingsDao {
            return cosLazy.value
        }

        private val combinedCosLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<CosSettings>() }
        private fun combinedCos(): CosSettings {
            return combinedCosLazy.value
        }

        /**
         * Reads the file system holding root and returns free, available and total bytes, each
         * formatted by formatBytes and joined with slashes.
         */
        private fun getStorageSummary(root: File): String {
            val stat = StatFs(root.absolutePath)

            return "${formatBytes(stat.freeBytes.toLong())}/" +
                "${formatBytes(stat.availableBytes.toLong())}/" +
                "${formatBytes(stat.totalBytes.toLong())}"
        }

        /*
            Returns an XML element in the format <tag>value</tag> followed by a newline. Replaces
            '&' and '<' in the value with XML entities. A null value gives an empty element.
        */
        private fun xmlElement(tagName: String, value: String?): String {
            // For example, tag usermessage with value a & b < c gives <usermessage>a &amp; b &lt;
            // c</usermessage> and a newline. The regex patterns are plain characters, so they
            // match literally.
            return StringBuilder().apply {
                append("<$tagName>")

                if (value != null) {
                    // Replace any problem characters with their XML entities to avoid breaking
                    // the XML structure.
                    append(value.replace("&".toRegex(), "&amp;").replace("<".toRegex(), "&lt;"))
                }
                append("</$tagName>\n")
            }.toString()
        }

        /*
            Creates a log archive .zip file in the logDirectory, containing copies of the current
            logs saved from this application.
        */
        private fun zipLogFiles(
            context: Context,
            logDirectory: File,
            credential: String?
        ): File {
            // Relies on createReport having set the ID and timestamp fields, since the name comes
            // from reportFileName.
            zipFileName = reportFileName("zip")
            val archiveFile = File(logDirectory, zipFileName!!)
            val zipFileWriter: ZipOutputStream
            // If the archive file cannot be opened, the error is logged and the File is returned
            // with no entries written.
            try {
                val logOutputStream = FileOutputStream(archiveFile)
                zipFileWriter = ZipOutputStream(
                    BufferedOutputStream(logOutputStream),
                    credential?.toCharArray()
                )
            } catch (e: IOException) {
                log.errorWithStack("Exception zipping log files", e)
                return archiveFile
            }

            try {
                // use closes the zip stream once every entry is added, which finishes the archive
                // even when an entry throws.
                zipFileWriter.use {
                    for (logFileName in logFileNames) {
                        val logFileToZip =
                            if (logFileName.contains("/")) {
                                // This is an absolute path
                                File(logFileName)
                            } else {
                                // Relative names resolve against the log directory; if no file is
                                // there, addFileToZip falls back to the app's files directory
                                // under the same name.
                                File(logDirectory, logFileName)
                            }
                        // Entries take only the file's own name, so /data/anr/traces.txt is stored
                        // as traces.txt at the root of the archive.
                        val zipEntryName = logFileToZip.name
                        addFileToZip(context, logFileToZip, zipEntryName, zipFileWriter, credential)
                    }
                    // Now add zoom logs, if there are any
                    val zoomLogFile = findLatestZoomLog(context)
                    if (zoomLogFile != null) {
                        val fileLength = zoomLogFile.length()
                        // Zoom logs are capped at 2097152 bytes; a larger file is left out with a
                        // warning instead of being partly copied.
                        if (fileLength <= 2097152) {
                            addFileToZip(
                                context,
                                zoomLogFile,
                                "zoom/" + zoomLogFile.name,
                                zipFileWriter, credential
                            )
                        } else {
                            val message = "Reject " + zoomLogFile.absolutePath + " as too big: " +
                                fileLength + ", max is: 2097152"
                            log.warn(message)
                        }
                    } else {
                        log.info("Failed to find any Zoom log files")
                    }
                    zipFileWriter.flush()
                }
            } catch (e: IOException) {
                // An I/O error partway through is logged, and the partly written archive file is
                // still returned to the caller.
                log.errorWithStack("Exception zipping log files", e)
            }
            return archiveFile
        }

        /**
         * Picks the most recently modified regular file in the Zoom log directory, skipping the
         * index file, and returns null when none is found.
         */
        private fun findLatestZoomLog(context: Context): File? {
            // Search the Zoom log dir for the most recently modified file.
            var root = ""
            val state = Environment.getExternalStorageState()
            if (state != null && state == Environment.MEDIA_MOUNTED) {
                // Work out the log dir from the external files dir, if there is one
                val externalDir = context.getExternalFilesDir(null)
                if (externalDir != null) {
                    // The parent of the external files directory is the package's own external
                    // directory, so the logs folder sits beside files there.
                    root = externalDir.parent + "/logs"
                } else {
                    root = "/sdcard/Android/data/" + context.packageName + "/logs"
                }
            } else {
                // Media not mounted, so use a hard-coded name for the sdcard
                root = "/sdcard/Android/data/" + context.packageName + "/logs"
            }

            val file1 = File(root)
            var files: MutableList<File>? = mutableListOf<File>()

            // listFiles returns null when the directory is missing or unreadable; files then stays
            // an empty list and null is returned.
            val retrieved = file1.listFiles(FileFilter { pathname -> pathname.isFile })
            if (retrieved != null) {
                files = retrieved.toMutableList()
            }

            // Log the contents of the index file and skip it when looking for the latest file
            var mostRecentFile: File? = null
            var mostRecentTime: Long = 0
            files?.forEach {
                // The index file is read in full and logged, and it is never chosen as the latest
                // file.
                if ("last_log_file_id.txt" == it.name) {
                    log.info("last_log_file_id.txt says " + it.readText())
                } else if (it.lastModified() > mostRecentTime) {
                    mostRecentFile = it
                    mostRecentTime = it.lastModified()
                }
            }

            log.info("Latest Zoom log file is ${mostRecentFile?.path}")
            return mostRecentFile
        }

        /*
            Returns the log directory for this application. Will try to return an external
            directory, if it fails it will revert to the internal application directory.
        */
        fun getLogDirectory(context: Context): File {
            // Prefers the external cache directory and falls back to the internal cache when it is
            // unavailable, logging a warning.
            var logDirectory = context.externalCacheDir
            if (logDirectory == null) {
                logDirectory = context.cacheDir
                log.warn("Using internal rather than external dir $logDirectory")
            }
            return logDirectory
        }

        /*
            Writes the String 'body' as UTF-8 to a text file in the log directory. Any exception
            is logged and not rethrown.
        */
        fun writeTextFile(context: Context, fileName: String, body: String) {
            try {
                // Each call resolves the directory again, and FileOutputStream truncates the file,
                // so writing the same name twice keeps only the last body.
                val outputFile = File(getLogDirectory(context), fileName)
                val fileOutput = FileOutputStream(outputFile)
                fileOutput.use {
                    val buffered = BufferedWriter(
                        OutputStreamWriter(
                            it,
                            "UTF-8"
                        )
                    )
                    // Closing the BufferedWriter flushes the text before the outer use closes the
                    // file stream.
                    buffered.use { stream ->
                        stream.append(body)
                    }
                }
            } catch (exception: Exception) {
                // Only the exception's text is logged, without a stack trace, and the caller
                // carries on.
                log.error("Failed to write file $fileName $exception")
            }
        }

        /**
         * The name returned by getPreferencesName is the same string that createReport uses as the
         * key inside it.
         */
        class UniqueIdPreference : PreferenceBase() {
            val prefKey = "PREF_UNIQUE_ID"
            override fun getPreferencesName(): String {
                return prefKey
            }
        }

        private fun addFileToZip(context: Context,
                                 fileToZip: File,
                                 fileName: String,
                                 zipFileWriter: ZipOutputStream,
                                 credential: String?) {
            // Each entry uses DEFLATE at normal level. ZIP_STANDARD encryption is turned on only
            // when a password exists, matching the password given to the ZipOutputStream.
            val zipFileParams = ZipParameters()
            zipFileParams.fileNameInZip = fileName
            zipFileParams.compressionMethod = CompressionMethod.DEFLATE
            zipFileParams.compressionLevel = CompressionLevel.NORMAL
            zipFileParams.isEncryptFiles = credential != null
            zipFileParams.encryptionMethod = if (credential != null) EncryptionMethod.ZIP_STANDARD else EncryptionMethod.NONE

            var inputStream: InputStream? = null
            try {
                // A file missing at the given path is opened from the app's private files
                // directory by its entry name, which is how threaddump.txt is found. If neither
                // exists, the FileNotFoundException skips the file.
                inputStream = if (fileToZip.exists()) {
                    FileInputStream(fileToZip)
                } else {
                    context.openFileInput(fileName)
                }

                // The entry starts only after the input has opened, so a missing file leaves no
                // empty entry in the archive.
                zipFileWriter.putNextEntry(zipFileParams)

                // Copies in 10000-byte chunks until read returns -1, then closes the entry.
                val buffer = ByteArray(10000)
                while (true) {
                    val bytesRead = inputStream!!.read(buffer)
                    if (bytesRead == -1) {
                        break
                    }
                    zipFileWriter.write(buffer, 0, bytesRead)
                }
                zipFileWriter.closeEntry()
            } catch (e: FileNotFoundException) {
                // A missing log file is left out of the archive
            } finally {
                // Closes the input on every path, including when the file was never opened.
                Closer.closeQuietly(inputStream)
            }

        }

        /**
         * Inputs for one report. existingReportUUID, when given, becomes the report ID unchanged.
         * A null password gives an unencrypted archive. isCrashReport sets the Uncaught exception
         * line and both XML crash flags. voipNumber appears as Login Number, Client ID and
         * clientid.
         */
        data class ErrorReportParams(val context: Context,
                                     val mailboxString: String,
                                     val voipNumber: String,
                                     val isCrashReport: Boolean,
                                     val report: String,
                                     val password: String?,
                                     val existingReportUUID: String? = null)
    }
}
