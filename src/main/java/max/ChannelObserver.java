package max;

/**
 * A cancellable job that can be subscribed to a cancelable source.
 */
public interface ChannelObserver extends CancellableJob {

    void subscribe(CancelableSource cancelableSource);
}
