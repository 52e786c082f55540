package max

import androidx.room.RoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The stored class of service: one row of the RawCos table, read and written through the RawCos
 * DAO (source). Every save uses the same key, so the table holds at most one row.
 */
class CosSettingsDao(private val database: RoomDatabase, val source: ChatSource) {

    /** Opens the underlying database, creating or migrating it if needed. */
    fun open() {
        database.openHelper.writableDatabase
    }

    /** The stored CoS, or null when none has been saved yet. */
    fun blockingGetOrNull(): CosOptions? = runBlocking(Dispatchers.IO) { RawCosGetOrNullCoroutine(this@CosSettingsDao) }

    /** The stored CoS, or the defaults when none has been saved yet. */
    fun blockingGet(): CosOptions = blockingGetOrNull() ?: getDefaultCos()

    /** Writes options on the calling thread. */
    fun save(options: CosOptions) {
        source.setItem(options)
    }

    /** Writes options on an IO thread and waits until the write is done. */
    fun saveBlocking(options: CosOptions) {
        runBlocking(Dispatchers.IO) { save(options) }
    }

    /**
     * What applies before the server has sent a class of service: VoIP (the server only ever
     * takes it away, with noVOIP or noPhoneService) and voicemail caching (VvmAllowCache counts as
     * true when absent) are on, everything else is off until granted; 1000 contacts and 60-second
     * messages, as ClassOfService assumes when the server leaves them out; no external line code.
     */
    fun getDefaultCos(): CosOptions = CosOptions(
        false, false, true, false, false, false, false, false, false, false,
        false, true, false, false, false, false, false, false, false, false,
        false, false, false, false, false, 1000, 60, null)

    /** The stored row as text, for the crash report. */
    fun dumpContents(): String = blockingGetOrNull()?.toString() ?: "\tNone"
}
