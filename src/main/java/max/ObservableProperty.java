/*
 * Holds a single value behind a veto hook. setValue asks beforeChange before replacing the value,
 * and query returns whatever is stored. The default hook accepts every change.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public abstract class ObservableProperty<V> implements Invoker<Object, V> {
    public V value;

    public ObservableProperty(V initialValue) {
        this.value = initialValue;
    }

    /**
     * Subclasses override this; returning false keeps the old value.
     */
    public boolean beforeChange(Bindable<?> property, V oldValue, V newValue) {
        Intrinsics.checkNotNullParameter(property, "property");
        return true;
    }

    @Override
    public void setValue(Object thisRef, Bindable<?> property, V value2) {
        Intrinsics.checkNotNullParameter(property, "property");
        V oldValue = this.value;
        // If the hook rejects the change, the stored value stays as it was.
        if (beforeChange(property, oldValue, value2)) {
            this.value = value2;
            Intrinsics.checkNotNullParameter(property, "property");
        }
    }

    @Override
    public V query(Object thisRef, Bindable<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        return value;
    }
}
