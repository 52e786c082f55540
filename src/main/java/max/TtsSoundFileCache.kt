package max

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException

/**
 * Copies tts sound files out of the raw resources directory into the app's files directory.
 */
class TtsSoundFileCache(private val context: Context) {

    companion object {
        val LOG = TaggedLogger(TtsSoundFileCache::class.java)
    }

    /**
     * Directory the sound files are copied to.
     * Sibling directories with the same prefix but another name are deleted on creation.
     */
    private val soundDirectory = File(context.filesDir, "tts_sound_files_v8")

    /**
     * Matches sibling entries left by other versions, but never the current directory itself.
     */
    private val soundFileFilter = FilenameFilter { dir, filename ->
        filename.startsWith("tts_sound_files_") &&
                "tts_sound_files_v8" != filename
    }

    /**
     * Runs on every construction. Directories are emptied one level deep first, because
     * File.delete fails on a non-empty directory.
     */
    init {
        // First delete any dated file directories
        File(soundDirectory, "..").listFiles(soundFileFilter)?.forEach {
            if (it.isDirectory) { // remove files if it's a directory
                it.listFiles()!!.forEach { file ->
                    file.delete()
                }
            }
            it.delete()
        }

        // mkdirs does nothing when the directory already exists.
        soundDirectory.mkdirs()
    }

    /**
     * Returns the absolute path of the copy of the raw resource with the given ID,
     * or null if no resource is given (-1) or the copy fails.
     * @param forceCopy whether to copy the resource even if a copy already exists.
     */
    fun getSoundFilePath(resId: Int, forceCopy: Boolean): String? {
        // if resource is not provided, no need to go on
        if (resId == -1) {
            return null
        }
        val filename = context.resources.getResourceEntryName(resId)
        val soundFile = File(soundDirectory, filename)
        // Without forceCopy, an existing copy is reused as it is.
        if (forceCopy || !soundFile.exists()) {
            try {
                context.resources.openRawResource(resId).use { input ->
                    FileOutputStream(soundFile).use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: IOException) {
                // A failed copy is logged and its partial file removed.
                LOG.errorWithStack("Failed to copy out file $soundFile", e)
                soundFile.delete()
                return null
            }
        }
        // The path is returned when the copy exists.
        return soundFile.absolutePath
    }
}
