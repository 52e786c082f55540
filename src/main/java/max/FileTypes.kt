package max

/**
 * Lower-case file extensions for which IMAdapter shows a preview of a transferred file.
 */
object FileTypes {
    val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "3gpp", "mkv", "webm", "mov", "m4v")
}
