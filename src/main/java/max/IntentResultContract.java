/*
 * Typed contract for launching an Intent for a result: subclasses build the Intent from an input
 * and turn the result code and returned Intent into an output.
 */
package max;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

public abstract class IntentResultContract<I, O> {

    public static final class SynchronousResult<T> {
        @SuppressLint({"UnknownNullness"})
        public final T value;

        public SynchronousResult(@SuppressLint({"UnknownNullness"}) T value) {
            this.value = value;
        }
    }

    public abstract Intent createIntent(Context context, @SuppressLint({"UnknownNullness"}) I input);

    /**
     * Returns null here; subclasses may override to return a value wrapped in SynchronousResult.
     */
    public SynchronousResult<O> getSynchronousResult(Context context, @SuppressLint({"UnknownNullness"}) I input) {
        return null;
    }

    @SuppressLint({"UnknownNullness"})
    public abstract O parseResult(int resultCode, Intent intent);
}
