/*
 * Keeps one FileLogger, created by the first init call; later calls are ignored even with
 * different arguments, and instance stays null until init runs.
 */
package max

import android.content.Context

class ServiceHolder2 private constructor(context: Context, fileName: String, maxSize: Long) {
    val service = FileLogger(context, fileName, maxSize)

    companion object {
        var instance: ServiceHolder2? = null

        fun init(context: Context, fileName: String, maxSize: Long) {
            if (instance == null) {
                instance = ServiceHolder2(context, fileName, maxSize)
            }
        }
    }
}
