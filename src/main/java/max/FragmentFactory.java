/*
 * Creates a fragment for a context and reports whether it may be shown.
 */
package max;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface FragmentFactory {

  boolean canShow();

  Fragment createFragment(Context context);

}
