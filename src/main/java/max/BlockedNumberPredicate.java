/*
 * Passes a favourite only when the manager's comma-separated block list contains its contactId;
 * when no block list is set, every favourite passes.
 */
package max;

import io.reactivex.functions.Predicate;

import java.util.Arrays;

public final class BlockedNumberPredicate implements Predicate {
    public final ContactsListAdapter adapter;

    @Override
    public final boolean test(final Object o) {
        final ContactsListAdapter adapter = this.adapter;
        final FavouriteEntity entity = (FavouriteEntity) o;
        boolean b3;
        if (adapter.contactsManager.isBlockListSet()) {
            final String blockList = adapter.contactsManager.getBlockList();
            // Matching is exact equality on the split pieces, so "12, 34" does not match contact
            // 34, and an empty list matches nothing.
            b3 = !TextUtil.isEmpty(blockList) ? Arrays.asList(blockList.split(",")).contains(String.valueOf(entity.contactId)) : false;
        }
        else {
            b3 = true;
        }
        return b3;
    }

    public BlockedNumberPredicate(final ContactsListAdapter adapter) {
        this.adapter = adapter;
    }
}
