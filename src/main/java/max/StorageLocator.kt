package max

import android.content.Context
import java.io.File

/** Where the app keeps files it caches on shared storage. */
class StorageLocator(private val context: Context) {
    /** The app's directory on external storage, or its internal files directory when none is mounted. */
    fun getStorageDirectory(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
