/*
 * Supplies fragments and tab titles to a view pager on the invite-participants screen. Fragments
 * are appended with addFragment and served by position in insertion order.
 */
package max;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.meeting.frontend.InviteMeetingParticipantsActivity;

import java.util.ArrayList;

/**
 * Provides the fragments for the pager
 */
public final class MeetingPagerAdapter extends FragmentPagerAdapter {
  public final ArrayList<Fragment> fragments = new ArrayList<>();
  public final InviteMeetingParticipantsActivity activity;

  public MeetingPagerAdapter(FragmentManager fm, InviteMeetingParticipantsActivity activity) {
    // Behavior 1 lets only the current page's fragment reach the resumed state.
    super(fm, 1);
    this.activity = activity;
  }

  public final void addFragment(Fragment fragment) {
    fragments.add(fragment);
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = fragments.get(position);
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return activity.getString(R.string.invite_im_contacts);
      case 1:
        return activity.getString(R.string.share_meeting_url);
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    // The count is fixed at 2 whatever addFragment received, so two fragments have to be added
    // before the pager asks for items; otherwise getItem throws IndexOutOfBoundsException.
    return 2;
  }
}
