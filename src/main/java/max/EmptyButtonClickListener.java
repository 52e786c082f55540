package max;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

/**
 * The trash list's empty button: asks for confirmation with EmptyTrashDialogFragment, which
 * empties the trash of the target fragment.
 */
public final class EmptyButtonClickListener implements View.OnClickListener {
    public final TrashListFragment fragment;

    public EmptyButtonClickListener(TrashListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        TrashListFragment.log.logUser("Selected empty trash");
        FragmentTransaction transaction = fragment.getParentFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        EmptyTrashDialogFragment dialog = new EmptyTrashDialogFragment();
        dialog.setTargetFragment(fragment, 0);
        dialog.show(transaction, "EmptyTrashDialogFragment");
    }
}
