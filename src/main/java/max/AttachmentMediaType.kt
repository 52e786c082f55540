package max

enum class AttachmentMediaType {
    IMAGE, VIDEO, AUDIO, UNKNOWN, NONE;

    companion object {
        val LOG = TaggedLogger(AttachmentMediaType::class.java)

        /**
         * Gets an AttachmentMediaType from a mime type string.
         * @param mimeType mime type of the file, or null if no mime type was provided.
         * @return the corresponding AttachmentMediaType, defaulting to [UNKNOWN].
         */
        fun fromMimeType(mimeType: String?): AttachmentMediaType {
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
