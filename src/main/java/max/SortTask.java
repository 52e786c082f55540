/*
 * Runnable that passes its list to Sorter.sort with the fixed argument 4 when run.
 */
package max;

import java.util.ArrayList;

public class SortTask implements Runnable {
    public final ArrayList items;

    @Override
    public void run() {
        Sorter.sort(this.items, 4);
    }

    public SortTask(final SortOwner sortOwner, final ArrayList items) {
        this.items = items;
    }
}
