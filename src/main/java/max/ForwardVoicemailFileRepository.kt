package max

import android.content.Context
import java.io.File

/**
 * The cover note files of a voicemail forward: the recording as made, and the copy transcoded
 * for upload. Both live in the app's cache directory.
 */
class ForwardVoicemailFileRepository(context: Context) {
    val inputFile: File = File(context.cacheDir, "forward_cover_note.3gp")
    val outputFile: File = File(context.cacheDir, "forward_cover_note.wav")
}
