/*
 * Turns a broadcast into an RxJava stream. Each subscription registers its own
 * MeetingWaitingReceiver on the activity, which pushes the meeting-waiting flag into the emitter.
 * Disposing the subscription unregisters that receiver.
 */
package max;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import kotlin.jvm.internal.Intrinsics;
import com.cysadex.main.frontend.MainActivity;

public final class MeetingWaitingObservable<T> implements ObservableOnSubscribe<Boolean> {
    public final MainActivity activity;

    public MeetingWaitingObservable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Boolean> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        final ActionReceiver receiver = new MeetingWaitingReceiver(emitter, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_WAITING");
        receiver.register(activity);
        Cancellable disposable = new Cancellable() {
            @Override
            public final void cancel() {
                receiver.unregister(MeetingWaitingObservable.this.activity);
            }
        };

        // Without setCancellable, the receiver would stay registered on the activity after the
        // subscriber disposes.
        emitter.setCancellable(disposable);
    }
}
