/*
 * Overlay dialog shown when preparing a call fails, offering check-again, use-SIM-number and
 * cancel buttons. Its three collaborators (the cell caller, the call-intercept gate and the
 * overlay params factory) are resolved from Koin's root scope by the provider lambdas, each
 * wrapped in a synchronized lazy and resolved on first use. The constructor fills the text, wires
 * the buttons and posts the window attachment to the handler, so the root view is added to the
 * window manager only after the constructor has returned.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class ByodPrepareFailedDialog extends BaseDialog implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(ByodPrepareFailedDialog.class);
    /**
     * Each lazy resolves its dependency once per dialog, and ButtonClickHandler reads them through
     * getValue.
     */
    public final Lazy callSender$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CallSenderProvider(this, null, null));
    public final Lazy callPolicy$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CallPolicyProvider(this, null, null));
    public final Lazy overlayFactory$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new OverlayFactoryProvider(this, null, null));
    /**
     * The number that both the check-again and the use-SIM-number handlers act on.
     */
    public final String targetNumber;

    public ByodPrepareFailedDialog(final Context context, String targetNumber2) {
        super(context, R.layout.dialog_byod_prepare_failed, 8388659);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(targetNumber2, "targetNumber");
        this.targetNumber = targetNumber2;
        TextView textView = (TextView) this.rootView.findViewById(R.id.textTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "textTitle");
        // The title and body format strings take the brand name as their argument.
        textView.setText(context.getString(R.string.off_net_call_failed_dialog_title, context.getString(R.string.BRAND_NAME)));
        TextView textView2 = (TextView) this.rootView.findViewById(R.id.textBody);
        Intrinsics.checkNotNullExpressionValue(textView2, "textBody");
        textView2.setText(context.getString(R.string.off_net_call_failed_dialog_explanation, context.getString(R.string.BRAND_NAME)));
        ((Button) this.rootView.findViewById(R.id.checkAgainButton)).setOnClickListener(new ButtonClickHandler(0, this, context));
        ((Button) this.rootView.findViewById(R.id.useSimNumberButton)).setOnClickListener(new ButtonClickHandler(1, this, context));
        ((Button) this.rootView.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ByodPrepareFailedDialog.LOG.logUser("Clicked 'Cancel'");
                ByodPrepareFailedDialog.this.hide();
            }
        });
        // Add the overlay full screen once the handler runs
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ByodPrepareFailedDialog dialog = ByodPrepareFailedDialog.this;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1,
                        ((OverlayParamsFactory) dialog.overlayFactory$delegate.getValue()).getWindowType(false), 524840, -3);
                params.gravity = dialog.gravity;
                params.x = 0;
                params.y = 0;
                params.screenOrientation = 12;
                dialog.windowManager.addView(dialog.rootView, params);
            }
        });
    }

    @Override
    public void hide() {
        // Hiding only changes the root view's visibility while isShowing is set; the view stays
        // attached to the window manager.
        if (this.isShowing) {
            LOG.info("Hide overlay");
            this.rootView.setVisibility(8);
        }
    }

    @Override
    public Koin getKoin() {
        // Returns the global Koin instance, which the provider lambdas use to look up the dialog's
        // dependencies.
        return KoinJavaComponent.getKoin();
    }
}
