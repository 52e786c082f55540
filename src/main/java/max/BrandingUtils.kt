package max

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The app's branding: values the brand supplies as string and bool resources named BRAND_*
 * (looked up by name, so a brand may leave any of them out: text then reads as "", flags as false),
 * and branded drawables. One instance is shared through Koin, built from the application Context.
 */
class BrandingUtils(@JvmField val context: Context) {
    @JvmField
    val resources: Resources = context.resources

    /** The app-wide settings, where provisioning may store values that override the brand's. */
    @JvmField
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private fun brandString(name: String): String {
        val id = resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) "" else resources.getString(id)
    }

    private fun brandFlag(name: String): Boolean {
        val id = resources.getIdentifier(name, "bool", context.packageName)
        return id != 0 && resources.getBoolean(id)
    }

    /** versionName of the installed package ("" when the package manager has none). */
    fun getVersionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The app's name (BRAND_NAME). */
    val appName: String
        get() = brandString("BRAND_NAME")

    fun getCurrentAppName(): String = appName

    /** The app's long name (BRAND_NAME_LONG), or its name when the brand has no long name. */
    fun getAlternativeAppName(): String = brandString("BRAND_NAME_LONG").ifEmpty { appName }

    /** The service provider (carrier) that offers the service. */
    val serviceProviderName: String
        get() = brandString("BRAND_SERVICE_PROVIDER_NAME")

    fun getHelpdeskNumber(): String = brandString("BRAND_HELPDESK_NUMBER")

    /** The signed-in user's own number (the saved login mailbox), or "" when none is saved. */
    fun getPhoneNumber(): String = AccountTypes.getString("saved mailbox") ?: ""

    /** Whether users may log in with an email address instead of a phone number. */
    fun isEmailLoginEnabled(): Boolean = brandFlag("BRAND_EMAIL_LOGIN")

    fun isSecurityEmailSupported(): Boolean = brandFlag("BRAND_SECURITY_EMAIL")

    fun getServiceStatusUrl(): String = brandString("BRAND_SERVICE_STATUS_URL")

    /** Name the brand gives its meetings. */
    val meetingName: String
        get() = brandString("BRAND_AMEET_NAME")

    fun getMeetingInterfaceUrl(): String? = brandString("BRAND_AMEET_INTERFACE_URL").ifEmpty { null }

    fun getDefaultMeetingUrl(): String = brandString("BRAND_AMEET_DEFAULT_URL")

    /** The meeting SDK's app key, secret and web domain. */
    fun getMeetingSdkKey(): String = brandString("BRAND_AMEET_SDK_KEY")

    fun getMeetingSdkSecret(): String = brandString("BRAND_AMEET_SDK_SECRET")

    fun getMeetingSdkDomain(): String = brandString("BRAND_AMEET_SDK_DOMAIN")

    fun getChatServiceName(): String = brandString("BRAND_CHAT_SERVICE_NAME")

    /** Base URL of the provisioning (PPS) server. */
    fun getPpsUrl(): String = brandString("BRAND_PPS_URL")

    /** Base URL of the CommPortal server, or null when the brand gives none or an invalid one. */
    val commPortalUrl: HttpUrl?
        get() = brandString("BRAND_COMMPORTAL_URL").toHttpUrlOrNull()

    /** The CommPortal URL that login (and password reset) requests go to. */
    fun loginUrl(): HttpUrl? = commPortalUrl

    /** The CommPortal server's host, with its port when that is not the scheme's default. */
    fun getHost(): String = commPortalUrl?.let {
        if (it.port == HttpUrl.defaultPort(it.scheme)) it.host else "${it.host}:${it.port}"
    } ?: ""

    /** The CommPortal customization (customer) name. */
    fun getCustomer(): String = brandString("BRAND_COMMPORTAL_CUSTOMIZATION")

    fun isSslEnabled(): Boolean = commPortalUrl?.isHttps ?: false

    /** CommPortal service-interface version the app speaks. */
    val siVersion: String
        get() = brandString("BRAND_SI_VERSION")

    /**
     * The server details shown with a start-up error (host, customer, SSL, SI version), or null
     * when no CommPortal URL is set.
     */
    fun details(): String? {
        if (commPortalUrl == null) {
            return null
        }
        return "Host: " + getHost() + "\nCust: " + getCustomer() + "\n" +
            (if (isSslEnabled()) "SSL enabled" else "SSL not enabled") + "\nCP Version: " + siVersion
    }

    /** The brand's drawable resource of that name, or null when the brand has none. */
    fun getBrandedDrawable(name: String): Drawable? {
        val id = resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else resources.getDrawable(id, context.theme)
    }

    /**
     * Shows the service provider's logo (drawable "service_provider_logo") in the view, at most
     * half the screen width wide.
     */
    fun loadDefaultLogo(imageView: ImageView, windowManager: WindowManager) {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)
        imageView.adjustViewBounds = true
        imageView.maxWidth = metrics.widthPixels / 2
        imageView.setImageDrawable(getBrandedDrawable("service_provider_logo"))
    }

    /** Opens the service provider's terms (BRAND_CARRIER_TERMS_URL) in a browser. */
    fun getCarrierTermsIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(brandString("BRAND_CARRIER_TERMS_URL")))

    companion object {
        @JvmField
        val LOG = TaggedLogger(BrandingUtils::class.java)
    }
}

