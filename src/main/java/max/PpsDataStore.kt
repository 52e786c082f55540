package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.content.Context
import com.cysadex.pjsip.PPSData
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// Keeps the PPS data in memory and persists it to a private file.
class PpsDataStore(val context: Context) : KoinComponent {
    /**
     * This preferences file is separate from the serialized file named by SIP_STORE_FILENAME.
     */
    private class PpsPreferences : KeyValueStore() {
        override fun getStoreName() = PREFS_FILE_NAME   // "SipStore"
    }

    @JvmField var ppsData: PPSData? = null
    @JvmField val lock = Any()

    init {
        // Load the PPS data as soon as the store is created.
        getPpsData()
    }

    // Loads the PPS data from file the first time it is requested.
    fun getPpsData(): PPSData? {
        synchronized(lock) {
            // A missing or unreadable file leaves ppsData null, so every call retries the read
            // until save succeeds.
            if (ppsData == null) {
                loadFromFile()
            }
            return ppsData
        }
    }

    // Prefers the stored CP username and falls back to the user DN.
    fun getUsername(): String? {
        return PREFS.getString("cp_username")
            ?: PREFS.getString("user dn")
    }

    // Without PPS data cell VoIP is not allowed. Otherwise the user's setting is used if the
    // user may change it, else the value from the PPS data.
    @Synchronized
    fun isCellVoipAllowed(): Boolean {
        // This reads the field directly and never triggers a load, so it relies on the load done
        // in init.
        synchronized(lock) {
            return ppsData?.let { pps ->
                if (pps.userCanSetAllowCellVoip) {
                    AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.UserStored3GCalls", true).also {
                        LOG.info("allow cell voip prefs value is $it")
                    }
                } else {
                    // Re-entering the lock is fine because it is reentrant. ppsData is non-null
                    // here, so this returns the same pps.
                    getPpsData()!!.also {
                        LOG.info("user can't set allow cell voip, stored value is ${it.allowCellVoip}")
                    }.allowCellVoip
                }
            } ?: false.also {
                LOG.info("no pps data so don't allow cell voip")
            }
        }
    }

    /**
     * Callers must hold lock. On any failure ppsData is left null.
     */
    private fun loadFromFile() {
        try {
            context.openFileInput(SIP_STORE_FILENAME).use { fis ->
                ObjectInputStream(fis).use { ois -> ppsData = ois.readObject() as PPSData? }
            }
        } catch (e: FileNotFoundException) {
            LOG.info("PPS data file does not exist yet")
        } catch (e: InvalidClassException) {
            LOG.info("Ignoring old format PPS data")
        } catch (e: IOException) {
            LOG.errorWithStack("Failed to read PPS data", e)
        } catch (e: ClassNotFoundException) {
            LOG.errorWithStack("Failed to read PPS data", e)
        }
    }

    fun clear() {
        synchronized(lock) {
            LOG.info("Clearing PPS data")
            // Without deleting the file, the next getPpsData would reload the old data.
            context.deleteFile(SIP_STORE_FILENAME)
            ppsData = null
        }

        // The settings reset and prefs clear run outside the lock.
        val accountSettings: AccountSettings = GlobalContext.get().get(AccountSettings::class, null, null)
        accountSettings.reset()
        PREFS.clear()
    }

    fun save(maybePpsData: PPSData?) {
        synchronized(lock) {
            LOG.info("Store PPSData " + if (maybePpsData == null) "null" else "not null")
            // Memory is updated before the write, so the new value is served even if writing
            // fails.
            ppsData = maybePpsData

            try {
                // Mode 0 is private and replaces any existing file.
                context.openFileOutput(SIP_STORE_FILENAME, 0).use { fos ->
                    ObjectOutputStream(fos).use { oos -> oos.writeObject(maybePpsData) }
                }
            } catch (e: IOException) {
                LOG.errorWithStack("Failed to write PPS data", e)
            }
        }

        val accountSettings: AccountSettings = GlobalContext.get().get(AccountSettings::class, null, null)
        accountSettings.reset()
    }

    // PPS has failed while the fatal PPS error message that PPSConfigManager stores is present.
    fun isPpsFailed(): Boolean =
        AccountTypes.contains("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ErrorMessage")

    fun isRegistered(): Boolean {
        val brandingUtils: BrandingUtils = GlobalContext.get().get(BrandingUtils::class, null, null)
        return PREFS.getBoolean("register", false)
    }

    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        private val LOG = TaggedLogger(PpsDataStore::class.java)
        @JvmField val PREFS: KeyValueStore = PpsPreferences()
        private const val SIP_STORE_FILENAME = "SipStorePPS"
        private const val PREFS_FILE_NAME = "SipStore"
    }
}
