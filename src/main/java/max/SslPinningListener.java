package max;

import kotlin.jvm.internal.Intrinsics;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * Observer for SSL pinning failure event.
 */
public final class SslPinningListener<T> implements Observer2 {

    public final BaseActivity2 activity;

    @Override
    public void a(Object value) {
        // The value must be a Boolean; false does nothing.
        Boolean show = (Boolean) value;
        Intrinsics.checkNotNullExpressionValue(show, "show");
        if (!show) {
        } else {
            // The pending flag is set before the dialog is shown, so later failure events are
            // dropped while it remains set.
            if (this.activity.pending) return;
            BaseActivity2.logger.e("Show SSL pinning failure dialog");
            this.activity.pending = true;
            AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
            builder.j(R.string.error_dialog_title);
            builder.c(R.string.error_dialog_ssl_pinning_failure);
            builder.a.n = false;
            builder.g(R.string.global_OK, new SslPinningOkListener(this));
            builder.l();
        }
    }

    public SslPinningListener(BaseActivity2 activity) {
        this.activity = activity;
    }

}
