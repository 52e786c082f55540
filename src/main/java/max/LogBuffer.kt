package max

import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The process-wide in-memory log: every TaggedLogger line lands here, whatever its level, and
 * CrashHandler writes the buffered lines out to the log files.
 */
class LogBuffer private constructor() {
    @JvmField
    var buffer = BoundedBuffer(8000)

    private val timestampFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    /** Level is an android.util.Log priority (3 DEBUG ... 6 ERROR). */
    fun write(level: Int, tag: String, text: String) {
        synchronized(this) {
            val line = timestampFormat.format(Date()) + " " + levelLetter(level) + "/" + tag + ": " + text
            buffer.add(line)
        }
    }

    /** Writes the lines still buffered, leaving them in place. */
    fun writeTo(out: OutputStream) {
        val lines = synchronized(this) { BoundedBuffer(buffer.capacity).also { copy -> buffer.forEach { copy.add(it) } } }
        write(lines, out)
    }

    companion object {
        private val instance = LogBuffer()

        @JvmStatic
        fun getInstance(): LogBuffer = instance

        @JvmStatic
        fun write(lines: BoundedBuffer, out: OutputStream) {
            for (line in lines) {
                out.write((line + "\n").toByteArray(Charsets.UTF_8))
            }
            out.flush()
        }

        private fun levelLetter(level: Int): String = when (level) {
            2 -> "V"
            3 -> "D"
            4 -> "I"
            5 -> "W"
            6 -> "E"
            else -> "A"
        }
    }
}

/** Keeps the last [capacity] lines; adding beyond that drops the oldest. */
class BoundedBuffer(val capacity: Int) : Iterable<String> {
    private val lines = ArrayDeque<String>()

    fun add(line: String) {
        if (lines.size >= capacity) {
            lines.removeFirst()
        }
        lines.addLast(line)
    }

    override fun iterator(): Iterator<String> = lines.iterator()
}
