/*
 * run fetches the branding on the IO dispatcher through the inherited sendRequest and checks that
 * it parses as a JSON object. It then writes the branding over cdap_branding.json in filesDir.
 * Each outcome maps to one CdapResult, and the result's ordinal is broadcast locally whether the
 * download succeeded or failed.
 */
package max

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.UnknownHostException

/**
 * Downloads the branding of the selected service provider (ServiceProviderID) from the CDAP
 * server and saves it in the app's files; the result is broadcast as CdapRequestComplete.
 */
class CdapBrandingRequester(context: Context,
                            httpClient: OkHttpRequestCall,
                            localBroadcastManager: LocalBroadcastManager,
                            cdapRepository: VoicemailPrefs)
    : CdapRequester(context, httpClient, localBroadcastManager, cdapRepository)
{
    /**
     * The stored service provider ID, or an empty string when none is stored.
     */
    override val endpoint: String
        get() = cdapRepository.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.ServiceProviderID", "")

    suspend fun run()
    {
        val cdapResult: CdapResult = try
        {
            // The request runs on Dispatchers.IO so that the calling coroutine's dispatcher is not
            // blocked by network I/O.
            val branding: String = withContext(Dispatchers.IO) { sendRequest() }
            // Checks that the branding is a JSON object before it is saved.
            JSONObject(branding)
            // The inner try keeps a write failure from reaching the outer IOException clause,
            // which would report it as a connection error.
            try
            {
                // writeText replaces any earlier branding file with the new text.
                withContext(Dispatchers.IO) { File(context.filesDir, BRANDING_FILE).writeText(branding) }
                LOG.info("Successfully retrieved CDAP branding")
                CdapResult.CDAP_BRANDING_SUCCESS
            } catch (ioExn: IOException)
            {
                LOG.errorWithStack("Failed to save CDAP branding", ioExn)
                CdapResult.CDAP_DISK_WRITE_ERROR
            }
        } catch (uhExn: UnknownHostException)
        {
            // UnknownHostException is a subclass of IOException, so this clause must come before
            // the IOException clause to be reached.
            LOG.errorWithStack("Unknown host when to connect to CDAP server", uhExn)
            CdapResult.CDAP_UNKNOWN_HOST
        } catch (ioExn: IOException)
        {
            // Only request failures arrive here, because write failures were handled inside.
            LOG.errorWithStack("Connection error attempting to connect to CDAP server", ioExn)
            CdapResult.CDAP_CONNECTION_ERROR
        } catch (jsonExn: JSONException)
        {
            LOG.errorWithStack("JSONException in branding from CDAP server", jsonExn)
            CdapResult.CDAP_JSON_ERROR
        } catch (serverExn: InvalidInputException)
        {
            LOG.error("CDAP server error")
            CdapResult.CDAP_SERVER_ERROR
        } catch (exn: Exception)
        {
            LOG.errorWithStack("Unexpected exception getting CDAP branding", exn)
            CdapResult.CDAP_UNEXPECTED_ERROR
        }

        val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CdapRequestComplete")
        // Receivers get the ordinal, so reordering CdapResult would change what a received value
        // means.
        intent.putExtra("CdapResult", cdapResult.ordinal)
        localBroadcastManager.sendBroadcast(intent)
    }

    companion object
    {
        private val LOG = TaggedLogger(CdapBrandingRequester::class.java)
        const val BRANDING_FILE = "cdap_branding.json"
    }
}
