/*
 * Adjusts the invite activity's soft keyboard mode when a tab is selected, matching on the tab's
 * displayed text. Reselect and unselect do nothing.
 */
package max;

import com.google.android.material.tabs.TabLayout;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;

public class InviteTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final InviteMeetingParticipantsActivity activity;

    public InviteTabSelectedListener(InviteMeetingParticipantsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab with no text becomes the string "null", which matches neither branch, so the
        // window mode stays as it was.
        String tabName = String.valueOf(tab.getText());
        if (tabName.equals("Invite IM Contacts")) {
            activity.getWindow().setSoftInputMode(20);
        } else if (tabName.equals("Invite Others")) {
            // The keyboard is hidden before the window's input mode is changed for this tab.
            KeyboardUtils.hideKeyboard(activity);
            activity.getWindow().setSoftInputMode(3);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
