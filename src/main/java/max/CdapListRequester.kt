/*
 * Fetches the service-provider list from the CDAP server, parses it and announces the outcome
 * through a local broadcast. run sends the request on the IO dispatcher and passes the response
 * text to parseCdapList. That method turns a JSON array into a map keyed by each provider's
 * localized display name. Every outcome, success or failure, is mapped to one CdapResult and
 * broadcast. The provider map is attached only when parsing succeeded.
 */
package max

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale

 /**
 * This class sends the request to the CDAP server and retrieves the result.
 */
class CdapListRequester(context: Context,
                        httpClient: OkHttpRequestCall,
                        localBroadcastManager: LocalBroadcastManager,
                        cdapRepository: VoicemailPrefs,
                        private val brandingUtils: BrandingUtils)
    : CdapRequester(context, httpClient,
                       localBroadcastManager, cdapRepository)
{
        /**
         * A fixed endpoint name that overrides the abstract one in CdapRequester.
         */
        override val endpoint: String
            get() = "list"

    /**
     * Only a response that is not a JSON array makes this throw. A bad entry is logged and
     * skipped, so an empty array or all-bad entries give an empty map. Keys are display names, not
     * ids.
     */
    @Throws(JSONException::class)
    fun parseCdapList(responseString: String): HashMap<String, ServiceProviderDetails>
    {
        val serviceProviders = HashMap<String, ServiceProviderDetails>()

        // Parse the response string as a JSONArray
        val jsonArray = JSONArray(responseString)
        // The count is read once. The array is not changed inside the loop.
        val numberOfProviders = jsonArray.length()
        for (index in 0 until numberOfProviders)
        {
            try
            {
                val serverEntry = jsonArray.getJSONObject(index)

                val id = serverEntry.getString("id")
                // The name falls back in steps: the full locale string (for example "en_US"), then
                // the language alone ("en"), then the required "default" key. optString returns ""
                // for a missing key, which is why each step tests for "".
                var name = serverEntry.getJSONObject("name").optString(Locale.getDefault().toString())
                if ("" == name)
                {
                    name = serverEntry.getJSONObject("name").optString(Locale.getDefault().language)
                    if("" == name)
                    {
                        // getString throws if "default" is absent. The catch below then drops the
                        // whole entry.
                        name = serverEntry.getJSONObject("name").getString("default")
                    }
                }
                // region and hidden are required. If either is missing or has the wrong type, the
                // entry is skipped rather than built with a blank value.
                val region = serverEntry.getString("region")
                val isHidden = serverEntry.getBoolean("hidden")

                val serviceProvider = ServiceProviderDetails(id, name, region, isHidden)
                // put returns the value it replaced, so a duplicate name keeps the later entry and
                // loses the earlier one.
                val putResult = serviceProviders.put(name, serviceProvider)
                if (putResult != null)
                {
                    LOG.error("Multiple CDAP entries found with name $name")
                }
            }
            catch (jsonExn: JSONException)
            {
                // Only this entry is lost. Parsing carries on with the next index.
                LOG.error("JSON exception parsing service provider $index. Message: ${jsonExn.message}")
            }
        }
        return serviceProviders
    }

     /**
      * The network call runs on Dispatchers.IO. Parsing runs after withContext returns, back on
      * the caller's dispatcher.
      */
     suspend fun run()
     {
         // This stays null unless parseCdapList returns. A response that fails to parse therefore
         // sends no list, only the error result.
         var serviceProviders: HashMap<String, ServiceProviderDetails>? = null
         var cdapResult: CdapResult
         try
         {
             val cdapConfig: String = withContext(Dispatchers.IO) {
                 // Retrieve the service provider list
                 sendRequest()
             }

             serviceProviders = parseCdapList(cdapConfig)
             cdapResult = CdapResult.CDAP_LIST_SUCCESS
             LOG.info("Successfully retrieved CDAP list")
         } catch (uhExn: UnknownHostException)
         {
             LOG.errorWithStack("Unknown host when to connect to CDAP server", uhExn)
             cdapResult = CdapResult.CDAP_UNKNOWN_HOST
         } catch (ioExn: IOException)
         {
             LOG.errorWithStack("Connection error attempting to connect to CDAP server", ioExn)
             cdapResult = CdapResult.CDAP_CONNECTION_ERROR
         } catch (jsonExn: JSONException)
         {
             LOG.errorWithStack("JSONException in data from CDAP server", jsonExn)
             cdapResult = CdapResult.CDAP_JSON_ERROR
         } catch (punchedMeExn: InvalidInputException)
         {
             // The exception's message and stack are not logged here, only a fixed text.
             LOG.error("CDAP server error")
             cdapResult = CdapResult.CDAP_SERVER_ERROR
         } catch (exn: Exception)
         {
             // Any other exception is also turned into a broadcast result instead of escaping from
             // run.
             LOG.errorWithStack("Unexpected exception getting CDAP config", exn)
             cdapResult = CdapResult.CDAP_UNEXPECTED_ERROR
         }

         // Report the result, with the list of service providers if it was retrieved
         val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CdapRequestComplete")
         // Only the ordinal is sent, so receivers must decode it against the same CdapResult
         // order. Reordering the enum constants changes what receivers read.
         intent.putExtra("CdapResult", cdapResult.ordinal)
         if (serviceProviders != null)
         {
             // The HashMap travels as a Serializable extra.
             intent.putExtra("CdapList", serviceProviders)
         }
         // This runs on every path, so listeners always get exactly one broadcast per run call.
         localBroadcastManager.sendBroadcast(intent)
     }

    companion object
    {
        private val LOG = TaggedLogger(CdapListRequester::class.java)
    }
}
