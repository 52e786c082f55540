/*
 * Buffers analytics events as JSON in a list of buckets, saves them to a file with Java
 * serialization, and uploads them from a dedicated looper thread. initialize calls loadAndStart
 * when analytics are enabled. That call starts the thread, waits for its handler, restores saved
 * buckets and builds sendTask. Each onAnalyticEvent appends to the newest bucket and posts
 * sendTask, which decides whether an upload is due and hands the subclass payload to
 * analyticSender. senderCallback then either drops the oldest bucket or reschedules. The bucket
 * list is shared across threads and changed under the monitor of this object.
 */
package max

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cysadex.analytics.AnalyticsEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Calendar

/**
 * Subclasses supply the thresholds, intervals, endpoint, file name, JSON conversion and payload;
 * this class owns queuing, persistence and scheduling.
 */
abstract class AnalyticsEventStore(
    val analyticSender: AnalyticSender) : AnalyticsBase(), KoinComponent {

    lateinit var context: Context
    var thread : LooperThread? = null
    lateinit var log: TaggedLogger
    var handler : Handler? = null
    var sendTask: Runnable? = null
    lateinit var uploadUrl: String
    /**
     * Ordered oldest first: index 0 is the bucket being uploaded and the last index receives new
     * events. After loadAndStart the list holds at least one bucket.
     */
    var buckets: MutableList<MutableList<AnalyticEvent>>? = null
    var storeFile: File? = null
    /**
     * Set when sending starts and after every response that is not retried; sendTask compares it
     * with getSendIntervalMillis.
     */
    var lastSendTime = 0L
    /**
     * Day of year of the last recorded "SYS Running" event, read from AccountTypes with -1 when
     * absent, so the first such event is always recorded.
     */
    var lastDailyAnalyticsDay = AccountTypes.getInt(LAST_DAILY_ANALYTICS_DAY_KEY, -1)

    val dispatcherProvider: DispatcherProvider by inject()

    val scope = CoroutineScope(dispatcherProvider.dispatchers.io())

    /**
     * Callbacks may arrive on the IO coroutine rather than the looper thread; the bucket changes
     * they trigger take the same lock as recordEvent.
     */
    val senderCallback: AnalyticSender.SenderCallback = object : AnalyticSender.SenderCallback {
        override fun onSkipped() {
            sendBuckets()
        }

        override fun onFailure() {
            rescheduleSend()
        }

        override fun onResponse(response: Response, `object`: Any?) {
            // Only statuses other than 200, 400, 404 and 413 are retried. For example, a 500
            // reschedules, while a 413 drops bucket 0 just as a success does.
            var rescheduleSend = false
            val status = response.code
            when (status) {
                200 -> {
                    log.info("Result is 200 OK")
                    onUploadSuccess(response, `object`)
                }
                400 -> log.warn("Upload rejected, discarding")
                404 -> log.info("Upload target not found, discarding")
                413 -> log.info("Too much data - discarding")
                else -> {
                    log.error("Status code not OK: $status")
                    rescheduleSend = true
                }
            }

            if (rescheduleSend) {
                rescheduleSend()
            } else {
                lastSendTime = System.currentTimeMillis()
                discardSentBucket()
            }
        }
    }

    class AnalyticEvent(@JvmField val json: JSONObject, @JvmField val trail: EventTrail?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is AnalyticEvent) return false

            return json == other.json && trail == other.trail
        }

        override fun hashCode(): Int {
            return 31 * json.hashCode() + (trail?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "AnalyticsEvent(json=$json, trail=$trail)"
        }
    }

    abstract fun getBucketSendThreshold(): Int

    abstract fun getEndpoint(): String

    /**
     * Defaults to off, and only affects the save in rescheduleSend; discardSentBucket and
     * recordEvent with last set still save.
     */
    open fun isPersistenceEnabled(): Boolean {
        return false
    }

    abstract fun getBucketCapacity(): Int

    abstract fun getStoreFileName(): String

    abstract fun buildPayload(): Pair<String, Any?>?

    abstract fun getThreadName(): String

    open fun onUploadSuccess(response: Response, `object`: Any?) {}

    abstract fun toJson(event: String, params: ParamsMap?, trail: EventTrail?): JSONObject?

    fun rescheduleSend() {
        // Needs loadAndStart to have run, since handler and sendTask are created there. Removing
        // first keeps repeated failures from stacking delayed sends.
        handler!!.removeCallbacks(sendTask!!)

        handler!!.postDelayed(sendTask!!, getSendIntervalMillis())
        if (isPersistenceEnabled()) {
            synchronized(this) { this.saveEvents() }
        }
    }

    /**
     * @return number of milliseconds
     */
    abstract fun getSendIntervalMillis(): Long

    abstract fun sendBuckets()

    /**
     * For buckets of sizes 2 and 1 this gives "2 buckets: 2, 1"; an empty list gives an empty
     * string.
     */
    @Synchronized
    fun describeBuckets(): String {
        val stringBuilder = StringBuilder()

        for (i in buckets!!) {
            if (stringBuilder.isEmpty()) {
                stringBuilder.append(buckets!!.size).append(" buckets: ")
            } else {
                stringBuilder.append(", ")
            }
            stringBuilder.append(i.size)
        }

        return stringBuilder.toString()
    }

    /**
     * Only each event's JSON text is written, so events restored by loadAndStart have a null
     * trail. Callers hold the lock; an IOException is only logged.
     */
    fun saveEvents() {
        log.info("Write persistent analytics: " + describeBuckets())

        val analyticsJson = mutableListOf<MutableList<String>>()
        for (bucket in buckets!!) {
            val bucketJson: MutableList<String> = bucket
                .map { it.json.toString() }
                .toMutableList()

            analyticsJson.add(bucketJson)
        }

        try {
            ObjectOutputStream(BufferedOutputStream(FileOutputStream(storeFile!!))).use { oos ->
                oos.writeObject(analyticsJson)
            }
        } catch (e: IOException) {
            log.error("Error writing to persisted store $e")
        }
    }

    override fun onAnalyticEvent(
        event: String,
        params: ParamsMap?,
        trail: EventTrail?,
        trace: Boolean
    ) {
        // The daily event is recorded once per day of year. If lastDailyAnalyticsDay is 40 and
        // today is day 40, it is dropped.
        if ("SYS Running" == event) {
            val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]

            if (lastDailyAnalyticsDay == currentDay) {
                return
            } else {
                lastDailyAnalyticsDay = currentDay
                AccountTypes.putInt(LAST_DAILY_ANALYTICS_DAY_KEY, currentDay)
            }
        }

        recordEvent(event, params, trail, false, trace)
        // Before loadAndStart creates the handler and the send task, no send is posted.
        sendTask?.let { handler?.post(it) }
    }

    /**
     * Drops the uploaded oldest bucket, and re-creates one if none remain, because recordEvent
     * always indexes the last bucket.
     */
    @Synchronized
    fun discardSentBucket() {
        buckets!!.removeAt(0)

        if (buckets!!.isEmpty()) {
            log.error("No 'current' analytics bucket; create")
            this.addBucket()
        }

        this.saveEvents()
    }

    @Synchronized
    fun addBucket() {
        buckets!!.add(mutableListOf())
    }

    /**
     * When the newest bucket is full, the event is dropped rather than opening a new bucket. With
     * last set, every pending handler callback and message is cleared and the store is saved at
     * once.
     */
    fun recordEvent(event: String, params: ParamsMap?, trail: EventTrail?, last: Boolean, trace: Boolean) {
        if (trace) {
            if (params != null) {
                log.info("Analytic: $event : " + params.prepareFor(ParamsMap.UseCase.Log).toString())
            } else {
                log.info("Analytic: $event")
            }
        }

        // A JSONException or a null result from toJson skips the event entirely.
        var json: JSONObject?
        try {
            json = toJson(event, params, trail)
        } catch (e: JSONException) {
            json = null
            if (trace) {
                log.warn("JSON production gave $e")
            }
        }

        if (json != null) {
            synchronized(this) {
                val currentBucket = buckets!![buckets!!.size - 1]

                if (currentBucket.size < this.getBucketCapacity()) {
                    currentBucket.add(AnalyticEvent(json, trail))

                    if (last) {
                        handler!!.removeCallbacksAndMessages(null)
                        this.saveEvents()
                    }
                } else {
                    log.warn("Discarding analytic; too many events stored")
                }
            }
        }
    }

    /**
     * log must be assigned before loadAndStart, which logs immediately.
     */
    fun initialize(context: Context, env: AnalyticsEnvironment, log: TaggedLogger) {
        super.setUp(context, env)

        this.context = context

        val di: DeviceIdentity = get()
        uploadUrl = di.androidId
        this.log = log

        if (this.isEnabled()) {
            loadAndStart()
        }
    }

    fun loadAndStart() {
        log.info("Network analytics implementation is enabled")

        // LooperThread.run assigns the shared handler, so the loop waits on the thread's monitor
        // until ready is true; interruptions are ignored and the flag is rechecked.
        synchronized(this) {
            val newThread = LooperThread(this.getThreadName())

            newThread.start()

            // Wait until the thread has created its handler
            synchronized(newThread) {
                while (!newThread.ready) {
                    try {
                        (newThread as Object).wait()
                    } catch (e: InterruptedException) {
                    }
                }
            }

            thread = newThread
        }

        val dir = context.filesDir

        storeFile = File(dir, getStoreFileName())

        synchronized(this) {
            // If reading fails before the list is created, buckets stays null and a fresh store is
            // made below.
            buckets = null

            val store = storeFile!!
            if (store.exists()) {
                try {
                    FileInputStream(store).use { input -> ObjectInputStream(BufferedInputStream(input))
                        .use { ois ->

                            val analyticsJson = ois.readObject() as List<*>
                            buckets = mutableListOf()
                            for (l in analyticsJson) {
                                val newBucket = mutableListOf<AnalyticEvent>()

                                for (s in l as List<*>) {
                                    try {
                                        val newEvent = JSONObject(s as String);
                                        newBucket.add(AnalyticEvent(newEvent, null));
                                    } catch (e: JSONException) {
                                        log.error("Failed to parse JSON in bucket $e")
                                    }
                                }

                                // A saved bucket whose lines all failed to parse is left out.
                                if (newBucket.isNotEmpty()) {
                                    buckets!!.add(newBucket)
                                }
                            }
                        } }
                } catch (e: Exception) {
                    log.error("Error reading from persisted file $e")
                }
            }

            if (buckets == null) {
                log.info("Create new analytics event store")
                buckets = mutableListOf<MutableList<AnalyticEvent>>()
            }

            if (buckets!!.isEmpty()) {
                this.addBucket()
            }

            log.info("Read persistent analytics: " + describeBuckets())
        }

        lastSendTime = System.currentTimeMillis()
        // With a blank endpoint, sendBuckets handles everything. Otherwise an upload is due when
        // more than one bucket exists, bucket 0 reaches the threshold, or the interval has passed.
        // For example, with threshold 50, 12 events, a 60000 ms interval and 30000 ms elapsed, it
        // only reschedules.
        sendTask = Runnable {
            if (getEndpoint().isBlank()) {
                sendBuckets()
            } else {
                val sendNow: Boolean
                var diag: String
                var now: Long

                synchronized(this) {
                    sendNow = buckets!!.size > 1 ||
                            buckets!![0].size >= this.getBucketSendThreshold() ||
                            System.currentTimeMillis() - lastSendTime >= getSendIntervalMillis()
                    diag = describeBuckets()
                    now = System.currentTimeMillis()
                }

                if (sendNow) {
                    // Pending runs are cleared so no second upload starts while this one is in
                    // flight; senderCallback reschedules or discards afterwards.
                    handler?.removeCallbacks(sendTask!!)

                    // A null payload with an empty oldest bucket and newer ones behind it drops
                    // that empty bucket.
                    val pu = buildPayload()
                    if (pu == null) {
                        if (buckets!![0].isEmpty() && buckets!!.size > 1) {
                            discardSentBucket()
                        }
                    } else {
                        scope.launch {
                            analyticSender.send(pu, senderCallback)
                        }
                    }
                } else {
                    rescheduleSend()
                }
            }
        }
    }

    /**
     * Inner class so run can set the outer handler; the no-argument Handler binds to the looper
     * prepared on this thread.
     */
    inner class LooperThread(name: String) : Thread(name) {
        var looper: Looper? = null

        var ready = false

        override fun run() {
            Looper.prepare()

            looper = Looper.myLooper()

            handler = Handler()

            // Set and notify under the monitor that loadAndStart waits on, so the wake-up cannot
            // be missed.
            synchronized(this) {
                ready = true;
                // Wake the thread waiting for the handler to be ready
                (this as Object).notifyAll()
            }

            Looper.loop()
        }
    }

    companion object {
        const val LAST_DAILY_ANALYTICS_DAY_KEY: String = "lastdailyanalyticsday"
    }
}
