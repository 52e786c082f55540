/*
 * Abstract delegate declaring the content-view, menu, action-bar and lifecycle calls an activity
 * forwards to it, with simple defaults for night mode and base-context attachment. A static set of
 * weak references tracks delegates and is guarded by lock; removeDelegate walks it while holding
 * that lock.
 */
package max;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * A delegate that provides AppCompat support to an activity.
 */
public abstract class AppCompatDelegate {

  /**
   * Monitor guarding activeDelegates; hold it while iterating over or changing the set.
   */
  public static final Object lock = new Object();

  /**
   * Weak references let delegates be garbage collected; removeDelegate clears the entries whose
   * referent is gone.
   */
  public static final ArraySet<WeakReference<AppCompatDelegate>> activeDelegates =
      new ArraySet<>(0);

  /**
   * The default returns -100 and setLocalNightMode ignores its argument, so a subclass has to
   * override both to keep a mode.
   */
  public int getLocalNightMode() {
    return -100;
  }

  public void setLocalNightMode(int mode) {}

  public abstract <T extends View> T findViewById(int id);

  public abstract void setContentView(View v);

  public abstract void setContentView(int resId);

  public abstract void setContentView(View v, ViewGroup.LayoutParams lp);

  public abstract void addContentView(View v, ViewGroup.LayoutParams lp);

  public abstract boolean requestFeature(int featureId);

  public abstract void installContent(Bundle savedInstanceState);

  public Context attachBaseContext(Context context) {
    return context;
  }

  public abstract void setTitle(CharSequence title);

  public abstract void invalidateOptionsMenu();

  public abstract MenuInflater getMenuInflater();

  public abstract void onCreate(Bundle savedInstanceState);

  public abstract void onPostCreate();

  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract void onStop();

  public abstract void onStart();

  public abstract ActionBar getSupportActionBar();

  public abstract void setSupportActionBar(Toolbar toolbar);

  public abstract void onPostResume();

  public abstract void onDestroy();

  public abstract void onSaveInstanceState(Bundle outState);

  public static void removeDelegate(AppCompatDelegate delegate) {
    synchronized (lock) {
      final Iterator<WeakReference<AppCompatDelegate>> i = activeDelegates.iterator();
      while (i.hasNext()) {
        final AppCompatDelegate d = i.next().get();
        // A null referent means that delegate was collected, so its stale entry is pruned in the
        // same pass as the requested removal.
        if (d == delegate || d == null) {
          i.remove();
        }
      }
    }
  }
}
