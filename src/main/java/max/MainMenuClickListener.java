/*
 * On any click, asks FolderMover to move to the stored MainActivity; the clicked view is ignored.
 */
package max;

import android.view.View;

import com.cysadex.main.frontend.MainActivity;

public final class MainMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FolderMover.INSTANCE.moveTo(activity);
    }
}
