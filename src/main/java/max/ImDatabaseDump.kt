package max

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Reads IM provider tables for the settings screen's database dump.
 */
object ImDatabaseDump {
    @JvmField
    val log = TaggedLogger(ImDatabaseDump::class.java)

    /**
     * Queries every row of [uri] and logs the table name first; returns null (logged) when the
     * query fails.
     */
    @JvmStatic
    fun query(context: Context, uri: Uri, tableName: String): Cursor? {
        log.info("$tableName:")
        return try {
            context.contentResolver.query(uri, null, null, null, null)
        } catch (e: RuntimeException) {
            log.warn("Failed to query $tableName: $e")
            null
        }
    }
}
