/*
 * Callback notified when a fragment attaches to an activity's fragment manager.
 */
package max;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentCallback {

    void onFragmentAttached(FragmentManager activityFragmentManager, Fragment fragment);

}
