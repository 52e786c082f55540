package max

/**
 * MIME types by lower-case file extension that win over the platform MimeTypeMap when an
 * attachment's type is worked out from its name. The code names no extension whose platform type
 * it overrides, so none is listed.
 */
object MimeTypeOverrides {
    @JvmField
    val overrides: Map<String, String> = emptyMap()
}
