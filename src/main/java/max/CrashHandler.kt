/*
 * Captures crash diagnostics and moves the in-memory log buffer into files in app storage. A
 * single instance, created lazily by getInstance, installs itself as the process-wide uncaught
 * exception handler. Through a CallStateReceiver, that instance also receives call-state changes.
 * Log commits go through postToLogWriter to one shared CommitLogThread: low priority when no call
 * is active, and high priority on a crash. flushLogs appends the buffer to the main log file and
 * rotates that file past a size limit. On a crash, recordCrash writes the buffer, the stack trace
 * and a timestamp and reports to analytics, and then the exception goes to the previous default
 * handler.
 */
package max

import org.koin.core.component.KoinComponent

import android.annotation.SuppressLint
import android.content.Context
import com.cysadex.global.App
import com.cysadex.pjsip.PJSUA
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.PrintStream
import java.util.Date

/*########################################
 * Module     : max
 * Purpose    : Manages the commit of the log buffer and handling of uncaught exceptions.
 ########################################*/

//--------------------------------------
class CrashHandler private constructor() : CallObserver, Thread.UncaughtExceptionHandler, KoinComponent
{
    private val context = App.context
    // Read before init installs this object, so it holds the previous handler. Reversing the order
    // would make uncaughtException forward to itself without end.
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    @Suppress("unused")
    private val crashReporter: CallStateReceiver

    //----------
    init
    {
        Thread.setDefaultUncaughtExceptionHandler(this)

        // Hands this object to a CallStateReceiver as its CallObserver. The field keeps that
        // receiver referenced for as long as the handler lives.
        crashReporter = CallStateReceiver(this)
    }

    //----------
    @SuppressLint("WorldReadableFiles")
    fun flushLogs()
    {
        val outputFile = context.getFileStreamPath(LOG_FILENAME)
        // Rotation threshold in bytes. For example, a log of 3,000,001 bytes is renamed to the
        // backup, and the append below then starts a fresh main file.
        val maxSize = 3000000

        if (outputFile.length() > maxSize)
        {
            val backupFile = File(context.filesDir, BACKUP_FILENAME)
            // If the rename fails, the oversized file is still appended to.
            if(outputFile.renameTo(backupFile) == false)
            {
                logger.error("Failed to rename file: $outputFile to $backupFile")
            }
        }

        try
        {
            context.openFileOutput(LOG_FILENAME, Context.MODE_APPEND).use {

                val logBuffer = LogBuffer.getInstance()
                // Swap in an empty buffer so the current entries can be written out.
                val logs = synchronized(logBuffer) {
                    val current = logBuffer.buffer
                    logBuffer.buffer = BoundedBuffer(8000)
                    current
                }
                // The write happens after the synchronized block. Other threads adding entries
                // therefore wait only for the swap, not for the file I/O.
                LogBuffer.write(logs, it)
            }
        }
        catch (e: FileNotFoundException)
        {
            logger.errorWithStack("File not found committing logs", e)
        }
    }

    //----------
    fun recordCrash(ex: Throwable)
    {
        //1) Log the uncaught exception.
        logger.errorWithStack("Uncaught exception", ex)

        //2) Save the in memory log buffer to disk.
        synchronized(crashLock) {
            // crashLock stops crashes on two threads from interleaving their dumps in the same
            // file.
            try
            {
                // The file is opened in append mode, so the separator written first sets each dump
                // apart from the previous crash's.
                context.openFileOutput(UNCAUGHT_EXCEPTION_FILENAME, Context.MODE_APPEND).use { fileOutputStream ->
                    fileOutputStream.write(logSeparator)
                    val logBuffer = LogBuffer.getInstance()
                    // Unlike flushLogs, this writes the buffer without swapping it out here.
                    logBuffer.writeTo(fileOutputStream)
                }
            }
            catch (e: FileNotFoundException)
            {
                logger.errorWithStack("Failed to open file", e)
            }
            catch(e: IOException)
            {
                logger.errorWithStack("Exception writing uncaught exception", e)
            }
        }

        //3) Commit the log buffer to file.
        postToLogWriter(CommitLogThread.TaskPriority.HIGH_PRIORITY, true)


        //4) Record the time of the critical error.
        loggerTracker.putLong("critical error",Date().time)

        //5) Dump the unhandled exception directly to file.
        try {
            // PrintStream(File) truncates the file, so it holds only the latest crash's stack
            // trace.
            PrintStream(context.getFileStreamPath(CRITICAL_ERROR_FILENAME)).use { ex.printStackTrace(it) }
        } catch (fnf: IOException) {
            logger.errorWithStack("Unable to write uncaught exception to file", fnf)
        }

        //6) Report the crash.
        val crashReporter = getKoin().get(AnalyticsTracker::class, null, null) as AnalyticsTracker
        // Any exception thrown here is caught in uncaughtException, which still forwards to the
        // previous handler.
        crashReporter.reportCrash(ex, false)
    }

    //----------
    override fun onCallStateChanged(callId: Int, callState: Int, disconnectCode: Int)
    {
        // The callback's arguments are not used. Activity is re-read from PJSUA, and a missing
        // instance counts as no active call.
        val pjsua = PJSUA.getInstanceOrNull()
        // Stored in the companion so that updateLowPriority can also skip commits during a call.
        activeCall = pjsua?.isActiveCallInternal() ?: false

        //Commit the logs at low priority while no call is active internally.
        if (activeCall == false)
        {
            postToLogWriter(CommitLogThread.TaskPriority.LOW_PRIORITY, false)
        }
    }

    //----------
    override fun uncaughtException(thread: Thread, ex: Throwable)
    {
        try
        {
            recordCrash(ex)
        }
        catch (e: Throwable)
        {
            // Catching Throwable ensures that a failure while recording cannot block the hand-off
            // in finally.
            logger.errorWithStack("Exception in UncaughtExceptionHandler - bad news!", e)
        }
        finally
        {
            // Forwarded even after recording, so the platform's default crash handling still runs.
            // With no previous handler, nothing more happens.
            defaultHandler?.uncaughtException(thread, ex)
        }
    }

    companion object
    {
        private const val LOG_FILENAME = "logfile.txt"
        private const val BACKUP_FILENAME = "backuplogfile.txt"
        private const val UNCAUGHT_EXCEPTION_FILENAME = "uncaughtexception.txt"
        private const val CRITICAL_ERROR_FILENAME = "criticalerrorsas.txt"

        private val logSeparator = "\n\n==========================================\n\n".toByteArray()
        val logger = TaggedLogger(CrashHandler::class.java)
        @JvmField
        var instance: CrashHandler? = null
        /** Guards instance; CommitLogThread reads instance under it too. */
        @JvmField
        val instanceLock = Any()
        private var logWriter: CommitLogThread? = null
        private var activeCall = false
        private val writeLock = Any()
        private val crashLock = Any()

        // recordCrash stores the crash time here, in epoch milliseconds, under "critical error".
        val loggerTracker: KeyValueStore = LoggerTracker()

        //----------
        fun getInstance(): CrashHandler
        {
            synchronized(instanceLock)
            {
                // The first call constructs the handler, and construction also replaces the
                // default uncaught exception handler.
                if (instance == null)
                {
                    instance = CrashHandler()
                }

                return instance!!
            }
        }

        //----------
        fun updateLowPriority(force: Boolean)
        {
            // force bypasses the call check. Without force, a commit is posted only while
            // activeCall is false.
            if (force == true || activeCall == false)
            {
                postToLogWriter(CommitLogThread.TaskPriority.LOW_PRIORITY, false)
            }
        }

        //----------
        /** After a native crash no call is active any more, so low-priority commits may run again. */
        fun reset()
        {
            activeCall = false
        }

        //----------
        fun requestHighPriority()
        {
            // A forced high-priority commit, the same request that recordCrash makes.
            postToLogWriter(CommitLogThread.TaskPriority.HIGH_PRIORITY, true)
        }

        //----------
        fun postToLogWriter(priority: CommitLogThread.TaskPriority, force: Boolean)
        {
            synchronized(writeLock)
            {
                // The commit thread is created on first use and is given writeLock, so it shares
                // this lock. Later calls reuse the same thread.
                @Suppress("AssignedValueIsNeverRead") val _logWriter = logWriter ?: CommitLogThread(writeLock).also { logWriter = it }
                _logWriter.submitTask(priority, force)
            }
        }
    }

    ///----------
    private class LoggerTracker : KeyValueStore()
    {
        /**
         * The name that getStoreName returns for this store.
         */
        private val name = "LoggerTracker"

        override fun getStoreName(): String
        {
            return name
        }
    }
}
