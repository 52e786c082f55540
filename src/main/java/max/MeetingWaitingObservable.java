package max;

import kotlin.jvm.internal.Intrinsics;
import com.cysadex.main.frontend.MainActivity;

public final class MeetingWaitingObservable<T> implements MeetingStateSource<Boolean> {
    public final MainActivity activity;

    public MeetingWaitingObservable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void subscribe(final MeetingStateEmitter<Boolean> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        final ActionReceiver receiver = new MeetingWaitingReceiver(emitter, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_WAITING");
        receiver.register(activity);
        CancelAction disposable = new CancelAction() {
            @Override
            public final void cancel() {
                receiver.unregister(MeetingWaitingObservable.this.activity);
            }
        };

        ((CreateObservable.Emitter) emitter).setCancelAction(disposable);
    }
}
