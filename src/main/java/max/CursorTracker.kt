package max

import android.database.Cursor
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps track of list cursors handed out to callers, which must close them. Each new cursor logs
 * how many earlier ones are still open, so a leak shows in the log.
 */
object CursorTracker {
    private val log = TaggedLogger(CursorTracker::class.java)
    private val cursors: MutableSet<Cursor> = Collections.newSetFromMap(WeakHashMap())

    @Synchronized
    fun track(cursor: Cursor) {
        cursors.removeAll { it.isClosed }
        if (cursors.isNotEmpty()) {
            log.info("${cursors.size} list cursors still open")
        }
        cursors.add(cursor)
    }
}
