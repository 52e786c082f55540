package max;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/** LiveData whose value can be set from any thread. */
public class SettableLiveData<T> extends MutableLiveData<T> {

    /** Sets the value at once on the main thread, otherwise posts it there. */
    public final void update(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
