/*
 * Turns a click into the hosting activity's back handling. getActivity() must be non-null, so the
 * fragment has to be attached when the click arrives.
 */
package max;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final CallManagerInfoFragment fragment;

    @Override
    public final void onClick(final View view) {
        fragment.getActivity().onBackPressed();
    }

    public BackClickListener(final CallManagerInfoFragment fragment) {
        this.fragment = fragment;
    }
}
