package max

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import okhttp3.Response
import java.io.File
import java.io.IOException

class UploadCriticalErrorToSasWorkItem(parameters : WorkItemParameters)
    : WorkItem(parameters, "UploadCriticalErrorToSasWorkItem", 4194304L, 0) {

    //
    // Upload any critical error details to SAS as a short summary.
    //
    @Throws(WorkItemFailedException::class)
    override fun doWork(): Long {

        log.info("UploadCriticalErrorToSasWorkItem running")

        val cpAccount = syncThread.store
        val summary = context.getString(R.string.BRAND_NAME) + " client hit a critical error"
        var exception = ""
        val separator = System.getProperty("line.separator")!!

        try {

            val criticalErrorFile: File = context.getFileStreamPath("criticalerrorsas.txt")

            // Read in the whole contents of the critical error file
            // Trim any empty lines from the end
            val contents = criticalErrorFile.readText()
            // Trailing empty lines are dropped. A file with no non-empty line gives no lines, so
            // the details field is sent empty.
            val allLines = contents.split(separator.toRegex())
            val nonEmptyLines = allLines.indexOfLast { it.isNotEmpty() }
            val linesInFile = if (nonEmptyLines < 0) emptyList() else allLines.take(nonEmptyLines + 1)
            val lines = linesInFile.toTypedArray()
            val numLines = lines.size
            val MAX_BYTES = 512

            // Search the stack trace from the end for a chained exception
            // If we find one, put it at the end of the output string
            var idx = lines.size - 1
            // Scanning backwards finds the last "Caused by:" line. That line and up to two
            // following lines go at the end of the details, after the head of the trace.
            var causedBy = ""
            while (idx >= 0) {
                if (lines[idx].contains("Caused by:")) {
                    // Include 'Caused by' line, plus the next 2 lines
                    // (max of 3 lines in total)
                    var middleLine = ""
                    if (idx + 1 < numLines) {
                        middleLine = separator + stripPackagePrefixes(lines[idx + 1])
                    }
                    var lastLine = ""
                    if (idx + 2 < numLines) {
                        lastLine = separator + stripPackagePrefixes(lines[idx + 2])
                    }
                    causedBy = separator + stripPackagePrefixes(lines[idx]) + middleLine + lastLine
                    break
                }
                idx--
            }
            idx = 0

            // Add more lines if there's more space in the summary
            var availableSpace = MAX_BYTES - causedBy.length
            val lastFewLines = StringBuilder()

            // The budget is 512 String characters minus the cause block, which is never cut. Each
            // whole line costs its length plus one. For example, a 112-char cause leaves 400, and
            // a 30-char line then leaves 369. A cause of 512 or more adds no head lines.
            while (availableSpace > 0 && idx < lines.size) {
                val trimmedLine = stripPackagePrefixes(lines[idx])
                val lineLength = trimmedLine.length
                // In the else branch lineLength exceeds availableSpace, so the substring end is in
                // range. Cutting a line ends the loop.
                if (lineLength <= availableSpace) {
                    // Add the whole line, plus a newline
                    lastFewLines.append(trimmedLine)
                    lastFewLines.append(separator)
                    availableSpace -= (lineLength + 1)
                } else {
                    // Add as much of the start of the line as still fits
                    val partialLine = trimmedLine.substring(0, availableSpace)
                    lastFewLines.append(partialLine)
                    availableSpace = 0
                }
                idx++
            }
            exception = lastFewLines.append(causedBy).toString()

        } catch (ex: IOException) {
            // A read failure leaves the details empty, and the report is still sent.
            log.errorWithStack("Failed to read critical error file for SAS diags", ex)
        }

        val request = StringBuilder()
        request.append("version=").append(cpAccount.version).append("&summary=").append(summary).append("&details=")

        request.append(exception).append("&error=1")
        
        var url : String;
        val mailboxStoreCopy = cpAccount
        synchronized (mailboxStoreCopy) {
            url = mailboxStoreCopy.sessionBaseUrl.append("line/clientlog.gif?ContextInfo=")
                .append(ErrorReporter.s(request.toString()))
                .toString()
        }
        object : ResponseCallback(cpAccount, cpAccount.sessionId) {
            // The server's reply carries nothing the client needs.
            override fun handleResponse(response: Response) {}
        }.send(cpAccount.buildGetRequest(url))
        return 0L
    }

    private val context: AppContext
        get() = syncThread.context

    //
    // Strip out known package prefixes, no need to send these to SAS.
    //
    fun stripPackagePrefixes(s: String): String {
        // Every occurrence is removed, not only a leading one, and the app package name goes last.
        // For example, "at android.app.Activity.onCreate" becomes "at Activity.onCreate".
        var output = s
        for (packagePrefix : String in packagePrefixes) {
            output = output.replace(packagePrefix,"")
        }

        val appPackage : String = context.getPackageName()
        return output.replace(appPackage, "")
    }

    companion object {
        @JvmField
        val packagePrefixes = arrayOf("java.lang.", "android.app.")
    }
}
