package max

import android.content.Context
import java.io.File

/**
 * A text file in the app's files directory that lines are appended to. Once it passes maxBytes it
 * is moved to "<name>.1" (replacing the older one) and a new file is started.
 */
class RollingLogFile(context: Context, name: String, private val maxBytes: Long) {
    private val file = File(context.filesDir, name)
    private val previous = File(context.filesDir, "$name.1")

    @Synchronized
    fun write(line: String) {
        if (file.length() > maxBytes) {
            previous.delete()
            file.renameTo(previous)
        }
        file.appendText(line + "\n")
    }
}
