/*
 * Shows a screen listing priority caller numbers from the voicemail config, rebuilding the text on
 * a background task when the service connects or a call-manager-changed broadcast arrives.
 * refreshPriorityNumbers cancels any running task and starts a new one, and lock guards the
 * detailsTask field that both the refresh and task completion write. buildPriorityNumberText runs
 * off the UI thread, formats each number with or without a looked-up name, and stops early if its
 * task is cancelled. onDetach unregisters the receiver and cancels the pending task.
 */
package max;

import org.koin.java.KoinJavaComponent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysadex.common.frontend.MaxToolbar;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public class CallManagerInfoFragment extends BaseServiceFragment {
  public static final TaggedLogger log = new TaggedLogger(CallManagerInfoFragment.class);
  public AsyncTask<String, Void, Spanned> detailsTask;
  public View infoView;
  public final PhoneNumberFormatter nameFormatter = KoinJavaComponent.get(PhoneNumberFormatter.class);
  /**
   * Guards detailsTask, which is set when a refresh starts and cleared when that task finishes.
   */
  public final Object lock = new Object();
  public LocalReceiver receiver;
  public MaxToolbar toolbar;

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    LocalReceiver localReceiver = new LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_MANAGER_CHANGED") {
      @Override
      public void onReceive(Context context, Intent intent) {
        CallManagerInfoFragment.this.refreshPriorityNumbers();
      }
    };
    // Unregistering any earlier receiver first stops repeated onActivityCreated calls from leaving
    // two registrations that would each trigger a refresh.
    if (this.receiver != null) {
      this.receiver.unregister();
    }
    this.receiver = localReceiver;
    localReceiver.register();
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    super.onCreateView(layoutInflater, viewGroup, bundle);
    View inflate = layoutInflater.inflate(R.layout.call_manager_info, viewGroup, false);
    this.infoView = inflate;
    this.toolbar = (MaxToolbar) inflate.findViewById(R.id.call_manager_toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
    this.toolbar.setBackNavigation();
    this.toolbar.setNavigationOnClickListener(new BackClickListener(this));
    this.toolbar.setTitle(R.string.bcm_priority_caller_list);
    return this.infoView;
  }

  @Override
  public void onDetach() {
    log.logLifecycle("onDetach");
    LocalReceiver localReceiver = this.receiver;
    if (localReceiver != null) {
      localReceiver.unregister();
      this.receiver = null;
    }
    synchronized (this.lock) {
      if (this.detailsTask != null) {
        // Cancelling with interruption lets buildPriorityNumberText see isCancelled and give up,
        // so no text is written to the view after detach.
        this.detailsTask.cancel(true);
        log.info("Cancelled async task since detaching");
      }
    }
    super.onDetach();
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    super.onServiceConnected(componentName, iBinder);
    refreshPriorityNumbers();
  }

  public final void refreshPriorityNumbers() {
    synchronized (this.lock) {
      // A new task replaces detailsTask after cancelling the previous one.
      if (this.detailsTask != null) {
        this.detailsTask.cancel(true);
      }
      this.detailsTask = new AsyncTask<String, Void, Spanned>() {
        public Spanned doInBackground(String[] strArr) {
          try {
            // A MailboxException yields null, which onPostExecute treats as nothing to show, so
            // the previous text stays in place.
            return CallManagerInfoFragment.buildPriorityNumberText(CallManagerInfoFragment.this, CallManagerInfoFragment.this.appService.getVoicemailConfig(), this);
          } catch (MailboxException e) {
            CallManagerInfoFragment.log.errorWithStack("Unable to read the voicemail config", e);
            return null;
          }
        }

        public void onPostExecute(Spanned spanned) {
          if (!(CallManagerInfoFragment.this.infoView == null || spanned == null)) {
            ((TextView) CallManagerInfoFragment.this.infoView.findViewById(R.id.textDetails)).setText(spanned);
          }
          synchronized (CallManagerInfoFragment.this.lock) {
            // Only the newest task clears the field, so an older task finishing after a
            // replacement cannot null out the live one.
            if (CallManagerInfoFragment.this.detailsTask == this) {
              CallManagerInfoFragment callManagerInfoFragment = CallManagerInfoFragment.this;
              callManagerInfoFragment.detailsTask = null;
            }
          }
        }
      }.execute(new String[0]);
    }
  }

  /**
   * Starts from the intro string and re-formats it once per number, passing the text so far as the
   * first argument, so each number is appended to the earlier ones; with numbers A and B the
   * result is format(format(intro, A…), B…).
   */
  public static Spanned buildPriorityNumberText(CallManagerInfoFragment callManagerInfoFragment, BcmState bcmState, AsyncTask<?, ?, ?> asyncTask) {
    String str;
    String[] strArr = bcmState.callManager.priorityNumbers;
    if (strArr != null) {
      String string = callManagerInfoFragment.getString(R.string.call_manager_priority_number_intro);
      int length = strArr.length;
      int i = 0;
      while (true) {
        if (i >= length) {
          str = string;
          break;
        }
        String str2 = strArr[i];
        // Checked before each lookup, so a cancelled refresh stops early with str set to null.
        if (asyncTask.isCancelled()) {
          str = null;
          break;
        }
        String normalized = KoinJavaComponent.get(ContactNumberLookup.class).lookupDisplayName(str2);
        String formatForDisplay = callManagerInfoFragment.nameFormatter.formatForDisplay(str2);
        // If the looked-up name equals the formatted number, there is no separate name and the
        // plain format is used; otherwise the name is added.
        string = callManagerInfoFragment.getString(normalized.equals(formatForDisplay) ? R.string.call_manager_priority_number : R.string.call_manager_priority_number_with_name, string, formatForDisplay, normalized);
        i++;
      }
    } else {
      // Only a null array selects the no-priority-numbers text; an empty array yields just the
      // intro.
      str = callManagerInfoFragment.getString(R.string.bcm_no_priority_numbers);
    }
    // This second check catches a cancel during the last lookup, and it also keeps replace from
    // being called on a null str.
    if (asyncTask.isCancelled()) {
      return null;
    }
    // Turns line breaks into <br/> and rewrites bold tags as grey font tags before the string is
    // parsed as HTML.
    return HtmlUtils.fromHtml(str.replace("\n", "<br/>").replace("<b>", "<font color=#a4a4a4>").replace("</b>", "</font>"));
  }
}
