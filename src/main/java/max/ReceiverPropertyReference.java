package max;

import kotlin.jvm.internal.Reflection;
/**
 * Property reference invoked with a receiver. Invoke reads the value through get, while builder
 * and setter are delegated to the reflected MutableProjection.
 */
public abstract class ReceiverPropertyReference extends BasePropertyReference implements MutableProjection {

    public ReceiverPropertyReference(final Object instance, final Class owner, final String name,
                                     final String signature, final int flags) {
        super(instance, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object receiver) {
        return ((PropertyReader)this).get(receiver);
    }

    @Override
    public ReflectedCallable getReflection() {
        return Reflection.mutableProperty1(this);
    }

    @Override
    public Projection.Adapter builder() {
        return ((MutableProjection)this.getReflected()).builder();
    }

    @Override
    public MutableProjection.Setter getSetter() {
        return ((MutableProjection)this.getReflected()).getSetter();
    }
}
