package max

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * Recent diagnostic entries by kind (call quality scores, failed calls, sent and failed chat
 * messages, networks joined), kept in memory for the problem report. Each kind keeps its latest
 * MAX_ENTRIES entries, oldest first, each stamped with the time it was recorded.
 */
enum class DiagnosticHistory {
    MOS_SCORES,
    FAILED_CALLS,
    SENT_IMS,
    FAILED_IMS,
    NETWORKS;

    private val entries = LinkedList<String>()

    @Synchronized
    fun record(entry: String) {
        entries.add(synchronized(timeFormat) { timeFormat.format(Date()) } + " " + entry)
        if (entries.size > MAX_ENTRIES) {
            entries.removeFirst()
        }
    }

    @Synchronized
    fun isEmpty(): Boolean = entries.isEmpty()

    /** One entry a line. */
    @Synchronized
    fun summary(): String = entries.joinToString(separator = "\n", postfix = "\n")

    companion object {
        private const val MAX_ENTRIES = 10
        private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        /** The local part of a SIP Call-ID (before any '@'), or "unknown" without one. */
        @JvmStatic
        fun formatCallId(sipCallId: String?): String =
            if (sipCallId.isNullOrEmpty()) "unknown" else sipCallId.substringBefore('@')
    }
}
