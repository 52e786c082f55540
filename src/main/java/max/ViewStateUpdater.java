/*
 * Applies a single UiModel snapshot to the views of a message overlay: it sets the message text
 * and shows or hides the spinner group and the tap-to-dismiss hint. Because it is a Runnable, it
 * can be posted to apply the state later.
 */
package max;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

/** Updates the views' text and visibility based on configured [state] */
public final class ViewStateUpdater implements Runnable {
  public final MessageOverlay.Updater owner;
  public final MessageOverlay.UiModel state;

  public ViewStateUpdater(MessageOverlay.Updater owner, MessageOverlay.UiModel state) {
    this.owner = owner;
    this.state = state;
  }

  /**
   * Hidden views are set to GONE, so they give up their layout space.
   */
  @Override
  public final void run() {
    ((TextView) owner.overlay.messageText.getValue()).setText(state.message);
    ((Group) owner.overlay.spinnerGroup.getValue()).setVisibility(state.spinnerVisible ? View.VISIBLE : View.GONE);
    ((TextView) owner.overlay.tapToDismissText.getValue()).setVisibility(state.tapToDismissVisible ? View.VISIBLE : View.GONE);
  }
}
