package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * This class provides functionality for helping the users
 * retrieve their credentials from an external source.
 */
object ForgottenDetailsHelper : KoinComponent
{
    private val LOG: TaggedLogger = TaggedLogger(ForgottenDetailsHelper::class.java)

    // Turns off "remember password", drops the saved mailbox and deletes the stored credential.
    fun clearSavedCredentials()
    {
        AccountTypes.putBoolean("remember password", false)

        AccountTypes.remove("saved mailbox")

        val credentialsCaptor = get<CredentialStore>()

        credentialsCaptor.remove("commppassword")
    }

    fun setupForgottenDetailsLink(activity: Activity,
                                  forgottenDetailsLink: View,
                                  forgottenDetailsText: View,
                                  resetAccountLink: TextView)
    {
        val brandingUtils = get<BrandingUtils>()

        // An empty branded URL becomes null, so both unset cases take the no-link branch.
        val url = brandingUtils.context.getString(R.string.BRAND_FORGOTTEN_DETAILS_URL).takeIf { it != "" }

        if (url.isNullOrEmpty())
        {
            // There is no support link configured so hide the link and show the text instead
            forgottenDetailsLink.visibility = View.GONE
            forgottenDetailsText.visibility = View.VISIBLE
            // The reset account link is hidden in both branches.
            resetAccountLink.visibility = View.GONE
        }
        else
        {
            // We have a support link so show the link and don't show any text
            forgottenDetailsText.visibility = View.GONE
            forgottenDetailsLink.visibility = View.VISIBLE
            resetAccountLink.visibility = View.GONE

            forgottenDetailsLink.setOnClickListener {
                // Inject analytics tracker repo
                val analytics: AnalyticsTracker = get()

                // Send events to analytics
                analytics.sendEventWithParam(
                    "Password reset request",
                    "Retrieve with",
                    "Bespoke URL")

                LOG.logUser("Clicked forgotten details using bespoke URL")
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    // True when the number, with hyphens removed, has one of the branded lengths. For example,
    // "0812-3456-78" has 10 characters, so it passes if the list contains 10.
    fun isNumberLengthValid(context: Context, number: String): Boolean
    {
        // Comma separated list of allowed lengths, ignoring trailing empty entries
        val lengthStrings = context.getString(R.string.BRAND_MAILBOX_LENGTH)
            .split(",")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // `parseInt` throws on any entry that is not a plain integer. This includes entries with
        // spaces such as " 10" and empty middle entries such as "10,,12". An empty configuration
        // leaves no lengths, so every number fails.
        val validLengths = IntArray(lengthStrings.size) { Integer.parseInt(lengthStrings[it]) }

        // Only hyphens are stripped; spaces and other characters still count toward the length.
        val length = number.replace("-", "").length

        for (validLength in validLengths)
        {
            if (length == validLength)
            {
                return true
            }
        }

        return false
    }
}
