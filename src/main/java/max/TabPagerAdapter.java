/*
 * Supplies one fragment per entry of the items list to a tab pager. The page count is the list
 * size. getItem builds a new fragment from the item's itemId. For chat, it asks the Koin-resolved
 * ImHelper whether IM is enabled to choose the chat list or a chat-disabled screen.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TabPagerAdapter extends TabFragmentAdapter {

    /**
     * Filled by callers; getItem reads it by position, so a position outside the list throws.
     */
    public final List<MainScreenItem> items = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment itemFragment = null;
        MainScreenItem item = items.get(position);
        switch (item.itemId) {
            case "MEETINGS":
                itemFragment = new MeetingsFragment();
                break;
            case "CHAT":
                itemFragment = ((ImHelper) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope()
                        .get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null)).isImEnabled()
                        ? new ChatListFragment()
                        : new ChatDisabledFragment();
                break;
            case "CONTACTS":
                itemFragment = new ContactsListFragment();
                break;
            case "PHONE_INBOX_FAXES_CALLLOG":
                itemFragment = new VoicemailTabsFragment();
                break;
            default:
                break;
        }
        // An itemId matching no case leaves the fragment null, so requireNonNull throws
        // NullPointerException rather than returning null.
        return Objects.requireNonNull(itemFragment);
    }
}
