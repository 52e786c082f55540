package max

import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Uploads a recorded cover note to CommPortal as voicemail.wav under the given file name, so a
 * forward can refer to it by that name. Run it through CommPortalService.execute.
 */
class CoverNoteUploadRequest(
    private val commPortalService: CommPortalService,
    private val filename: String?,
    private val file: MultipartBody.Part
) {
    suspend fun upload(sessionId: String, siVersion: String): ResponseBody =
        commPortalService.api.uploadVoicemail(sessionId, filename ?: "", siVersion, file)
}
