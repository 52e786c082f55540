package max

import android.content.Intent
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.Serializable

/**
 * Encapsulates the parameters that allow a caller to join a meeting - at this
 * point the meeting ID, (if the meeting is password-protected) the password
 * and the webinar token.
 *
 * @property id The meeting ID.
 * @property password The password, or null if the URI did not carry one.
 * @property webinarToken The webinar token, or null if the URI did not carry one.
 */
data class MeetingParams(val id: String,
                         val password: String?,
                         val webinarToken: String?) : Serializable {
    // The password itself is never included, only whether there is one
    override fun toString(): String {
        return StringBuilder("MeetingParams:").append(" id ")
                .append(id)
                .append(", webinarToken ")
                .append(webinarToken)
                .append(", password? ")
                .append(!password.isNullOrEmpty())
                .toString()
    }

    companion object : KoinComponent {
        private val LOG = TaggedLogger(MeetingParams::class.java)

        /**
         * Parses an Intent, returning a MeetingParams from the Intent's data URI
         * if one is found, null if not.
         */
        fun fromIntent(intent: Intent): MeetingParams? {
            // Only ACTION_VIEW intents are parsed; any other action, or a missing data URI, falls
            // through to the final null.
            if (Intent.ACTION_VIEW == intent.action) {
                intent.data?.let { uri ->
                    if (uri.scheme != null &&
                            ("http" == uri.scheme ||
                                    "https" == uri.scheme ||
                                    get<BrandingUtils>().resources.getString(R.string.BRAND_AMEET_SCHEME) == uri.scheme)) {
                        val segments = uri.pathSegments

                        // Must run before the first getQueryParameter call, which throws
                        // UnsupportedOperationException on a non-hierarchical (opaque) URI.
                        if (!uri.isHierarchical) {
                            LOG.warn("Unexpected non-hierarchical URI found: $uri")
                            return null
                        }

                        // "confno" takes priority over the path, so "/j/123?confno=456" yields ID
                        // 456.
                        var meetingId = uri.getQueryParameter("confno")
                        if (meetingId == null) {
                            // Fail to get "confno" in url. Check url path for /j/<meeting ID>.
                            if ((segments == null) || (segments.size != 2) || ("j" != segments[0])) {
                                LOG.warn("No meeting ID found in URI: $uri")
                                return null
                            }
                            meetingId = segments[1]
                        }


                        // The whole string must be digits, so an empty ID is rejected. Leading
                        // zeros are kept because the ID stays a String.
                        if (!meetingId.matches("\\d+".toRegex())) {
                            LOG.warn("Non-numerical meeting ID found in URI: $uri")
                            return null
                        }
                        // The token and password are optional and are null when their query
                        // parameters are absent.
                        val token = uri.getQueryParameter("tk")
                        val password = uri.getQueryParameter("pwd")
                        return MeetingParams(meetingId, password, token).also { params ->
                            LOG.info("Created ${params} from URI")
                        }
                    } else {
                        LOG.warn("Unexpected or no scheme found in URI: $uri")
                        return null
                    }
                }
            }
            return null
        }
    }
}
