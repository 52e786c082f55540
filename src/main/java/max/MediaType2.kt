package max

enum class MediaType2 {
    IMAGE, VIDEO, AUDIO, UNKNOWN, NONE;

    companion object {
        val LOG = TaggedLogger(MediaType2::class.java)

        /**
         * Gets a MediaType2 from a mime type string.
         * @param mimeType mime type of the file, or null if no mime type was provided.
         * @return the corresponding MediaType2, defaulting to [UNKNOWN].
         */
        fun fromMimeType(mimeType: String?): MediaType2 {
            // A null type gives NONE, which is kept apart from UNKNOWN for unrecognised types. The
            // prefix match is case-sensitive, so "Video/mp4" gives UNKNOWN.
            return if (mimeType == null) {
                NONE
            } else if (mimeType.startsWith("video/")) {
                VIDEO
            } else if (mimeType.startsWith("audio/")) {
                AUDIO
            } else if (mimeType.startsWith("image/")) {
                IMAGE
            } else {
                UNKNOWN
            }
        }
    }
}
