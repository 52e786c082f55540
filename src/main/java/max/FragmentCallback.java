package max;

import androidx.fragment.app.Fragment;

/**
 * Called with the manager and the fragment once the fragment is attached.
 */
public interface FragmentCallback {

    void onFragmentAttached(ActivityFragmentManager activityFragmentManager, Fragment fragment);

}
