package max

/** What the About screen shows: version text, the about and licence pages, the service status link. */
data class AboutUiModel(
    val version: String,
    val aboutUrl: String,
    val licenseUrl: String,
    val serviceStatusUrl: String?
)
