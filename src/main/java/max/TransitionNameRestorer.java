/*
 * Renames views for a shared-element transition: each sender view's current transition name is
 * looked up in nameOverrides and the mapped value becomes its new name.
 */
package max;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TransitionNameRestorer implements Runnable {
    public final ArrayList senders;
    public final Map nameOverrides;

    public TransitionNameRestorer(TransitionHelper unused, ArrayList senders, Map nameOverrides) {
        this.senders = senders;
        this.nameOverrides = nameOverrides;
    }

    @Override
    public void run() {
        for (int i = 0, size = senders.size(); i < size; i++) {
            final View sender = (View) senders.get(i);
            AtomicInteger unused = ViewProperty.nextId;
            final String localName = sender.getTransitionName();
            // The current name is the key, so the map must run from each current name to the name
            // to set.
            final String originalSharedName = (String) nameOverrides.get(localName);
            sender.setTransitionName(originalSharedName);
        }
    }

}
