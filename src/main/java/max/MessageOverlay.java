/*
 * Shows a centered message overlay in its own window, driven by a LiveData of UiModel. An observer
 * registered forever calls show or hide for each model and posts a ViewStateUpdater to apply the
 * model to the views. Clicking the overlay hides it. The window is added through the WindowManager
 * in a posted task. The message, spinner group and tap-to-dismiss views are found lazily from
 * rootView, and onDetach removes the observer.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Objects;

public final class MessageOverlay extends BaseDialog {
  public static final TaggedLogger LOG = new TaggedLogger(MessageOverlay.class);

  public final LiveData<UiModel> uiModel;
  public final OverlayParamsFactory overlayUtils;
  public final Lazy messageText;
  public final Lazy spinnerGroup;
  public final Lazy tapToDismissText;

  public final Observer<UiModel> observer;

  public MessageOverlay(
      Context context,
      LiveData<UiModel> liveUiModel,
      OverlayParamsFactory overlayUtils) {
    super(context, R.layout.overlay_message_simple, Gravity.CENTER);
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(liveUiModel, "liveUiModel");
    Intrinsics.checkNotNullParameter(overlayUtils, "overlayUtils");
    this.uiModel = liveUiModel;
    this.overlayUtils = overlayUtils;

    // Views are looked up lazily, on first use, from rootView, which the base class has
    // inflated from the layout passed to super.
    this.messageText = LazyKt.lazy(new Function0() {
      @Override
      public Object invoke() {
        return (TextView) MessageOverlay.this.rootView.findViewById(R.id.overlay_message_simple_text);
      }
    });

    final class SpinnerGroupLookup extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        return (Group) MessageOverlay.this.rootView.findViewById(R.id.overlay_message_spinner_group);
      }

      SpinnerGroupLookup() {
        super(0);
      }
    }
    this.spinnerGroup = LazyKt.lazy(new SpinnerGroupLookup());
    this.tapToDismissText = LazyKt.lazy(new Function0() {
      @Override
      public Object invoke() {
        return (TextView) MessageOverlay.this.rootView.findViewById(R.id.tap_to_dismiss_text);
      }
    });

    // Extends Updater so the posted ViewStateUpdater can reach this overlay through the observer.
    // show and hide run at once, while applying the model's fields waits for the handler.
    observer = new Updater(this) {
      @Override
      public void onChanged(Object model) {
        UiModel newModel = (UiModel) model;
        LOG.info("Setting message overlay to: " + newModel);
        if (newModel.show) {
          show();
        } else {
          hide();
        }
        handler.post(new ViewStateUpdater(this, newModel));
      }
    };
    // The observer passed to observeForever here is the same instance removed in onDetach. Keep the two
    // paired.
    liveUiModel.observeForever(observer);

    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        MessageOverlay overlay = MessageOverlay.this;
        Objects.requireNonNull(overlay);
        // Reading messageText here resolves the lazy view lookup if nothing has used it yet.
        LOG.logUser(new StringBuilder("Clicked to dismiss message overlay with message: ")
            .append(((TextView) overlay.messageText.getValue()).getText())
            .toString());
        overlay.hide();
      }
    });

    handler.post(new Runnable() {
      @Override
      public final void run() {
        MessageOverlay overlay = MessageOverlay.this;
        Objects.requireNonNull(overlay);
        // Width and height of -2 are WRAP_CONTENT, so the window sizes to its content. The window
        // type comes from overlayUtils with a false argument.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2,
            -2,
            overlay.overlayUtils.getWindowType(false),
            524840,
            -3);
        // The view is added when the handler runs this task, not during construction.
        overlay.windowManager.addView(overlay.rootView, params);
      }
    });
  }

  @Override
  public void onDetach() {
    // Removing the observer ends the LiveData's reference to this overlay. Without this, the
    // overlay would keep receiving models after detach.
    uiModel.removeObserver(observer);
    super.onDetach();
  }

  /** The UiModel observer; ViewStateUpdater reaches the overlay's views through it. */
  public abstract static class Updater implements Observer {
    public final MessageOverlay overlay;

    Updater(MessageOverlay overlay) {
      this.overlay = overlay;
    }
  }

  public static final class UiModel {
    public final boolean show;
    public final String message;
    public final boolean spinnerVisible;
    public final boolean tapToDismissVisible;

    // Bits of i select the default for the matching argument.
    public UiModel(boolean show, String message, boolean spinnerVisible, boolean tapToDismissVisible, int i) {
      // Example: the no-argument constructor passes 15, which sets all four bits. That gives show
      // true, message null, spinner visible and tap-to-dismiss hidden, whatever the other
      // arguments were.
      show = (i & 1) != 0 ? true : show;
      message = (i & 2) != 0 ? null : message;
      spinnerVisible = (i & 4) != 0 ? true : spinnerVisible;
      tapToDismissVisible = (i & 8) != 0 ? false : tapToDismissVisible;
      this.show = show;
      this.message = message;
      this.spinnerVisible = spinnerVisible;
      this.tapToDismissVisible = tapToDismissVisible;
    }

    @Override
    public boolean equals(Object o) {
      if (UiModel.this != o) {
        if (o instanceof UiModel) {
          UiModel other = (UiModel) o;
          // All four fields are compared, with message compared by null-aware equals.
          if (show == other.show && Intrinsics.areEqual(message, other.message) && spinnerVisible == other.spinnerVisible &&
                tapToDismissVisible == other.tapToDismissVisible) {
            return true;
          }
        }
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      boolean $result = show;
      // Example: show true, message null, spinner true and tap false give 31, then 961, then
      // 29822, then 29822.
      int i = ($result ? 1 : 0) * 31;
      String $hash = message;
      int i1 = (i + ($hash != null ? $hash.hashCode() : 0)) * 31;
      boolean $res1 = spinnerVisible;
      int i2 = (i1 + ($res1 ? 1 : 0)) * 31;
      boolean $res2 = tapToDismissVisible;
      return i2 + ($res2 ? 1 : 0);
    }

    public UiModel() {
      this(false, null, false, false, 15);
    }

    @Override
    public String toString() {
      return new StringBuilder("UiModel(show=").append(show)
          .append(", message=").append(message).append(", spinnerIsVisible=")
          .append(spinnerVisible)
          .append(", tapToDismissIsVisible=")
          .append(tapToDismissVisible).append(")").toString();
    }
  }
}
