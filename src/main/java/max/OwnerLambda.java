/*
 * Zero-argument function that wraps the stored owner in a new OwnerHolder.Impl on every invoke, so
 * no instance is reused.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class OwnerLambda extends Lambda<Object> implements Function0<Object> {
    
    public final OwnerHolder owner;
 
    public OwnerLambda(OwnerHolder _owner) {
        super(0);
        this.owner = _owner;
    }

    @Override
    public Object invoke() {
        return new OwnerHolder.Impl(owner);
    }
}
