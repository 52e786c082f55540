/*
 * Collects analytics events and sends them in batches to a URL taken from a string resource.
 * Sizing and timing settings go to the AnalyticsEventStore base: 1000 events per bucket, a send
 * threshold of 10, a file name, a thread name, and a five-minute interval. toJson shapes each
 * event and swaps the user identity for an anonymised id. buildPayload then packs the oldest
 * bucket into one JSON document together with the environment. Crash reports are recorded as
 * ordinary events.
 */
package max

import org.koin.core.context.GlobalContext

import android.content.Context
import android.util.Log
import com.cysadex.analytics.AnalyticsEnvironment
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class InHouseAnalytics (analyticSender: AnalyticSender) : AnalyticsEventStore(analyticSender)
{
    private val storeFileName = "persistedAnalyticsData"
    private val bucketCapacity = 1000
    private val bucketSendThreshold = 10
    /**
     * FLUSH_INTERVAL is 5 minutes, which is 300000 ms.
     */
    private val sendIntervalMillis = FLUSH_INTERVAL
    private val threadName = InHouseAnalytics::class.java.name
    /**
     * Set only through setSubscriberId. While it is null or empty, toJson reports "Logged out".
     */
    private var subscriberId: String? = null

    override fun isEnabled(): Boolean
    {
        return true
    }

    override fun isConfigured(): Boolean
    {
        // Sending counts as configured only when the branded URL resource is not blank.
        return getEndpoint().isNotEmpty()
    }

    /**
     * getEndpoint and buildPayload read the context and environment held by the base class.
     */
    override fun start(context: Context,
                       environment: AnalyticsEnvironment)
    {
        initialize(context, environment, LOG)
    }

    override fun reportCrash(
        caught: Boolean,
        code: Int,
        error: String?,
        message: String?,
        th: Throwable?)
    {
        // The map is sized for the four entries added below.
        val params = ParamsMap(4)
        params.put("Error", error)
        params.put("Message", message)
        params.put("Callstack", Log.getStackTraceString(th))
        params.put("Exception caught", caught)
        recordEvent("Crash report", params, null, true, true)
    }

    override fun setSubscriberId(subId: String?)
    {
        LOG.info("Update subscriber ID with name $subId")
        subscriberId = subId
    }

    override fun getBucketCapacity(): Int
    {
        return bucketCapacity
    }

    override fun getBucketSendThreshold(): Int
    {
        return bucketSendThreshold
    }

    override fun getStoreFileName(): String
    {
        return storeFileName
    }

    override fun getSendIntervalMillis(): Long
    {
        return sendIntervalMillis
    }

    override fun getThreadName(): String
    {
        return threadName
    }

    override fun getEndpoint(): String
    {
        return context.getString(R.string.BRAND_IN_HOUSE_ANALYTICS_URL)
    }

    override fun buildPayload(): Pair<String, Any?>?
    {
        // Locking on this guards buckets against events being recorded at the same time.
        synchronized(this) {
            // The first bucket is the one serialized. It is read before any new bucket is added.
            val bucketArray = buckets!![0]

            // When at most one bucket exists, another is added.
            if (buckets!!.size <= 1)
            {
                addBucket()
            }

            val json = StringBuilder()
            // An empty bucket leaves json empty, so null is returned and nothing is sent.
            if (bucketArray.isNotEmpty())
            {
                val envJson = environment.toJsonObject(false, true, false).toString()
                json.append("{\"environment\":")
                json.append(envJson)
                json.append(",\"events\":[")

                val size = bucketArray.size
                // For two events the result is {"environment":{...},"events":[e1,e2]}, with commas
                // only between events.
                for (i in 0 until size)
                {
                    if (i > 0)
                    {
                        json.append(',')
                    }
                    json.append(bucketArray[i].json.toString())
                }
                json.append("]}")
            }

            return if (json.isEmpty()) null else Pair(json.toString(), null)
        }
    }

    override fun sendBuckets()
    {
        // Reached when there is no URL to post to: the oldest bucket cannot be sent, so it is
        // dropped rather than kept for ever.
        discardSentBucket()
    }

    override fun clearBuckets()
    {
        // No-op for In-House Analytics.
    }

    override fun toJson(event: String,
                        params: ParamsMap?,
                        trail: EventTrail?): JSONObject
    {
        // timestamp is written as an empty string.
        val entry = JSONObject()
        entry.put("timestamp", "")
        entry.put("name", event)

        // Looks up PpsDataStore through Koin's global context, so Koin must already be started and
        // provide it.
        val config: PpsDataStore = GlobalContext.get().get()
        val username: String? = config.getUsername()

        // If there is no active call id (-1), no username or no subscriber id, the event is
        // labelled "Logged out" instead of carrying an anonymised id.
        val id =
            if (ActiveCallId.get() == -1L ||
                username.isNullOrEmpty() ||
                subscriberId.isNullOrEmpty())
            {
                "Logged out"
            }
            else
            {
                StringUtils.anonymise(subscriberId!!, username, 16)
            }
        entry.put("id", id)

        if (params != null)
        {
            // The map is cloned so that removing the IGNORED keys leaves the caller's map
            // untouched.
            val finalParams = params.clone() as ParamsMap
            for (key in AnalyticsBase.IGNORED)
            {
                finalParams.remove(key)
            }

            entry.put(
                "params",
                finalParams.prepareFor(ParamsMap.UseCase.InHouseAnalytic).toJsonObject())
        }

        return entry
    }

    companion object
    {
        private val LOG = TaggedLogger(InHouseAnalytics::class.java)
        private val FLUSH_INTERVAL = TimeUnit.MINUTES.toMillis(5)
    }
}
