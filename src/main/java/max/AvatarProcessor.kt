package max

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Prepares a picked avatar image: keeps a copy in the app's files and makes a small JPEG of it
 * for the chat server.
 */
class AvatarProcessor {
    /** Copies the image at uri into the app's files; null when there is no uri. */
    @Throws(FileNotFoundException::class)
    fun saveToFile(context: Context, uri: Uri?): File? {
        if (uri == null) return null
        val file = File(context.filesDir, "avatar")
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    /** A JPEG copy scaled to fit MAX_SIZE pixels; null when the file is not a readable image. */
    fun resize(file: File): File? {
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        val scale = minOf(1f, MAX_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap,
                maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        val resized = File(file.parentFile, file.name + "_resized.jpg")
        FileOutputStream(resized).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return resized
    }

    companion object {
        @JvmField
        val log = TaggedLogger(AvatarProcessor::class.java)

        private const val MAX_SIZE = 96
    }
}
