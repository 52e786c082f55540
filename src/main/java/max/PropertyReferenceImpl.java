package max;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class PropertyReferenceImpl extends PropertyReference1 {
    public PropertyReferenceImpl(KDeclarationContainer owner, String name, String signature) {
        // Flags are 1 when the owner is not a KClass and 0 otherwise. The owner must be a
        // ClassBasedDeclarationContainer, or the cast throws.
        super(NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof KClass) ? 1 : 0);
    }

    public PropertyReferenceImpl(Class owner, String name, String signature, int flags) {
        super(NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    public Object get(Object receiver) {
        return getGetter().call(receiver);
    }
}
