/*
 * Turns meeting-state broadcasts into an RxJava stream: each subscription registers its own
 * receiver on the activity for one fixed action, and unregisters it when the subscription is
 * cancelled or disposed.
 */
package max

import android.content.Context
import android.content.Intent
import com.cysadex.main.frontend.MainActivity
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Cancellable
import us.zoom.sdk.MeetingStatus

class MeetingStateObservable<T>(val activity: MainActivity) : ObservableOnSubscribe<MeetingStatus> {
    class MeetingStateReceiver(val emitter: ObservableEmitter<MeetingStatus>, action: String) : ActionReceiver(
        action
    ) {
        override fun onReceive(context: Context, intent: Intent) {

            // Broadcasts with any other action are ignored, so the receiver emits only for the
            // action it was built with.
            if (action == intent.action) {
                // The cast throws if the extra is absent or is not a MeetingStatus.
                val status = intent.getSerializableExtra("meeting state") as MeetingStatus

                MainActivity.LOG.error("Meeting state changed, new status " + status.toString())
                emitter.onNext(status)
            }
        }
    }

    override fun subscribe(emitter: ObservableEmitter<MeetingStatus>) {
        val r =MeetingStateReceiver (emitter, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE")
        r.register (activity)
        // Tying unregister to cancellation keeps the receiver registered only as long as its
        // subscriber.
        emitter.setCancellable(object : Cancellable {
            override fun cancel() {
                r.unregister (activity)
            }
        })
    }
}
