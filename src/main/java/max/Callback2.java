/*
 * Abstract callback with two outcomes: deliver a value with activity options, or cancel.
 */
package max;

import android.annotation.SuppressLint;

import androidx.core.app.ActivityOptionsCompat;

public abstract class Callback2<I> {
    public abstract void deliver(@SuppressLint("UnknownNullness") I i, ActivityOptionsCompat continuation);
    public abstract void cancel();
}
