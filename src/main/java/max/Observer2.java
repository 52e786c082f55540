package max;

/**
 * A LiveData observer: the app's name for androidx.lifecycle.Observer.
 */
public interface Observer2<T> extends androidx.lifecycle.Observer<T> {
}
