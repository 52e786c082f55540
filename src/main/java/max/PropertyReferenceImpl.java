package max;

public class PropertyReferenceImpl extends PropertyReferenceBase {
    public PropertyReferenceImpl(DeclarationContainer owner, String name, String signature) {
        // Flags are 1 when the owner is not a ReadableState and 0 otherwise. The owner must be a
        // ClassReference, or the cast throws.
        super(Reflection2.NoReceiver.INSTANCE, ((ClassReference) owner).getJavaClass(), name, signature, !(owner instanceof ReadableState) ? 1 : 0);
    }

    public PropertyReferenceImpl(Class owner, String name, String signature, int flags) {
        super(Reflection2.NoReceiver.INSTANCE, owner, name, signature, flags);
    }

    @Override
    public Object get(Object receiver) {
        return getGetter().call(receiver);
    }
}
