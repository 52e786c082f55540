/*
 * Caches the latest login outcome and replays it to whichever StatusListener is attached. Each
 * incoming callback records a state (2 for a mailbox result, 3 for a username or failure code) and
 * then forwards it. setCallback replays the stored state to a newly attached listener. Dialog
 * dismissals count openDialogs down, and when the count reaches zero with resetOnDismiss set, the
 * cached mailbox result is dropped.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public final class AuthResultRelay implements StatusListener, DialogInterface.OnDismissListener {
  public static final TaggedLogger LOG = new TaggedLogger(AuthResultRelay.class);

  public int state;
  public int failureReason = -1;
  public String username;
  public Mailbox mailbox;
  public String token;

  public StatusListener callback;
  public int openDialogs;

  public boolean resetOnDismiss;

  /** Set while a login screen is showing this relay's results. */
  public boolean uiActive;

  /**
   * State 2 replays onMailboxStatus. State 3 replays onStatus when a username is held and onStatusCode
   * otherwise. Any other state replays nothing.
   */
  public final void notifyCallback(int i) {
    // Every caller in this class holds the lock, so this method reads a consistent state. With no
    // callback attached, the result stays cached for setCallback.
    StatusListener statusListener = this.callback;
    if (statusListener != null) {
      int i2 = this.state;
      if (i2 != 2) {
        if (i2 == 3) {
          if (this.username == null) {
            Intrinsics.checkNotNull(statusListener);
            statusListener.onStatusCode(this.failureReason);
            return;
          }
          Intrinsics.checkNotNull(statusListener);
          statusListener.onStatus(this.username, i);
          return;
        }
        return;
      }
      Intrinsics.checkNotNull(statusListener);
      Mailbox mailbox = this.mailbox;
      Intrinsics.checkNotNull(mailbox);
      statusListener.onMailboxStatus(mailbox, this.token);
    }
  }

  public final synchronized void setCallback(StatusListener statusListener) {
    Intrinsics.checkNotNullParameter(statusListener, "callback");
    this.callback = statusListener;
    notifyCallback(-1);
  }

  @Override
  public synchronized void onStatus(String str, int i) {
    this.state = 3;
    this.username = str;
    this.failureReason = -1;
    notifyCallback(i);
  }

  @Override
  public synchronized void onMailboxStatus(Mailbox mailbox2, String str) {
    Intrinsics.checkNotNullParameter(mailbox2, "mailbox");
    this.state = 2;
    this.mailbox = mailbox2;
    this.token = str;
    notifyCallback(-1);
  }

  @Override
  public synchronized void onStatusCode(int i) {
    // Example: onStatusCode(0) logs the error and stores ERROR_SERVER_UNAVAILABLE_ERROR, and the
    // callback then receives that id.
    if (i <= 0) {
      LOG.error("Told login failed but no reason given " + new Exception());
      i = R.string.ERROR_SERVER_UNAVAILABLE_ERROR;
    }
    this.failureReason = i;
    this.state = 3;
    // Clearing username makes state 3 replay onStatusCode rather than onStatus.
    this.username = null;
    notifyCallback(-1);
  }

  @Override
  public synchronized void onDismiss(DialogInterface dialogInterface) {
    Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
    int i = this.openDialogs - 1;
    this.openDialogs = i;
    // username and failureReason are left as they are, but state 0 replays nothing, so they are
    // not delivered.
    if (i == 0 && this.resetOnDismiss) {
      this.state = 0;
      this.token = null;
      this.mailbox = null;
    }
  }
}
