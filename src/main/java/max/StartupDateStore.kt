package max

import org.koin.core.component.KoinComponent

import android.content.Context

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.util.ArrayList
import java.util.Date

/**
 * Helper class to manage the loading of startup dates from disk
 */
object StartupDateStore : KoinComponent {
    val logger = TaggedLogger(StartupDateStore::class.java)

    /**
     * Reads the list of startup dates directly from the disk.
     *
     * @return a list of historic startup dates, or an empty list if no history exists for the current app
     */
    @SuppressWarnings("unchecked")
    fun loadStartupDates(context: Context): List<Date> {
        var dates: List<Date> = ArrayList()
        val file = File(context.filesDir, "startupDates")
        // No file means no history, so the empty list is returned.
        if (file.exists()) {
            var objectInputStream: ObjectInputStream? = null
            var fileInputStream: FileInputStream? = null
            try {
                fileInputStream = FileInputStream(file)
                objectInputStream = ObjectInputStream(BufferedInputStream(fileInputStream))
                dates = objectInputStream.readObject() as MutableList<Date>
            } catch (e: Exception) {
                logger.errorWithStack("Error reading from startup dates file", e)
            }

            // Reached both after success and after a caught exception.
            Closer.close(objectInputStream)
            Closer.close(fileInputStream)
        }

        return dates
    }
}
