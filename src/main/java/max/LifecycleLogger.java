package max;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Logs to [TaggedLogger] the lifecycle events of a [Fragment], [Activity] or dialog fragment.
 */
public final class LifecycleLogger {

  /**
   * The tagged logger.
   */
  public final TaggedLogger log;

  /**
   * The constructor for fragments.
   */
  public LifecycleLogger(final Fragment fragment, Bundle savedInstanceState) {
    // Tags the log with the runtime class, so subclasses log under their own name.
    this(fragment.getClass(), savedInstanceState);
  }

  /**
   * The constructor for activities.
   */
  public LifecycleLogger(final Activity activity, Bundle savedInstanceState) {
    this(activity.getClass(), savedInstanceState);
  }

  // Class constructor
  public LifecycleLogger(final Class<?> clazz, Bundle savedInstanceState) {
    this.log = new TaggedLogger(clazz);
    // A null bundle marks a fresh creation. Otherwise the saved state is printed to show the
    // instance is being restored.
    if (savedInstanceState == null) {
      this.log.logLifecycle("onCreate");
    } else {
      StringBuilder sb = CommonUtils.newStringBuilder("onCreate with savedInstanceState: ");
      sb.append(savedInstanceState);
      this.log.logLifecycle(sb.toString());
    }
  }

  // Constructor for dialog fragments
  public LifecycleLogger(final DialogFragment dialogFragment) {
    // Dialog fragments pass no saved state here, so construction is logged instead of onCreate.
    Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");
    this.log = new TaggedLogger(dialogFragment.getClass());
    this.log.logLifecycle("constructor");
  }

  public void logStart(){
    this.log.logLifecycle("onStart");
  }

  public void logResume(){
    this.log.logLifecycle("onResume");
  }

  public void logPause(){
    this.log.logLifecycle("onPause");
  }

  public void logStop(){
    this.log.logLifecycle("onStop");
  }

  public void logDestroy(){
    this.log.logLifecycle("onDestroy");
  }

  public void logSaveInstanceState(Bundle outState){
    // outState must not be null. Its contents are printed through toString.
    Intrinsics.checkNotNullParameter(outState, "outState");
    StringBuilder sb = CommonUtils.newStringBuilder("onSaveInstanceState: ");
    sb.append(outState);
    this.log.logLifecycle(sb.toString());
  }

  public void logCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // inflater must not be null. container may be null and then prints as "null".
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // Saved state is appended only when present.
    if (savedInstanceState == null) {
      StringBuilder sb = CommonUtils.newStringBuilder("onCreateView with: ");
      sb.append(inflater);
      sb.append(", ");
      sb.append(container);
      this.log.logLifecycle(sb.toString());
    } else {
      StringBuilder sb = CommonUtils.newStringBuilder("onCreateView with: ");
      sb.append(inflater);
      sb.append(", ");
      sb.append(container);
      sb.append(", savedInstancedState: ");
      sb.append(savedInstanceState);
      this.log.logLifecycle(sb.toString());
    }
  }

  public void logDestroyView(){
    this.log.logLifecycle("onDestroyView");
  }

  public void logServiceConnected(ComponentName name, IBinder service){
    StringBuilder sb = CommonUtils.newStringBuilder("onServiceConnected: ");
    // A null component name prints as "null" rather than throwing.
    sb.append(name != null ? name.toShortString() : null);
    sb.append(", ");
    sb.append(service);
    this.log.logLifecycle(sb.toString());
  }

  public void logServiceDisconnected(ComponentName name){
    StringBuilder sb = CommonUtils.newStringBuilder("onServiceDisconnected: ");
    sb.append(name != null ? name.toShortString() : null);
    this.log.logLifecycle(sb.toString());
  }
}
