package max;

/**
 * A message list host that also handles the toolbar's back navigation; returns true when it
 * handled it.
 */
public interface ListFragmentCallbacks extends MessageListHost {
    boolean onBackNavigation();
}
