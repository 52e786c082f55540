/*
 * Bridges broadcast intents to an RxJava emitter: each intent whose action equals the one given at
 * construction emits its "meeting is waiting" boolean extra.
 */
package max;

import io.reactivex.ObservableEmitter;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

import com.cysadex.main.frontend.MainActivity;

public final class MeetingWaitingReceiver extends ActionReceiver {
    public final ObservableEmitter<Boolean> emitter;

    public MeetingWaitingReceiver(ObservableEmitter<Boolean> emitter, String str) {
        super(str);
        this.emitter = emitter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Intents with any other action are ignored and emit nothing.
        if (Intrinsics.areEqual(getAction(), intent.getAction())) {
            // A missing extra reads as false, so such an intent emits false.
            boolean booleanExtra = intent.getBooleanExtra("meeting is waiting", false);
            MainActivity.LOG.info("Meeting waiting changed, meeting waiting? " + booleanExtra);
            emitter.onNext(java.lang.Boolean.valueOf(booleanExtra));
        }
    }
}
