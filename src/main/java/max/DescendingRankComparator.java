/*
 * Orders RankedEntry objects by rank, highest first. For example, ranks 5 and 3 give 3 - 5 = -2,
 * so 5 sorts first.
 */
package max;

import java.util.Comparator;

public class DescendingRankComparator
implements Comparator {
    public DescendingRankComparator(EntryRanking owner) {
    }

    @Override
    public int compare(Object first, Object second) {
        RankedEntry rankedEntry = (RankedEntry) first;
        return ((RankedEntry) second).rank - rankedEntry.rank;
    }
}
