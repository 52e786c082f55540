/*
 * Marker descriptor whose presence alone carries meaning: annotations, source and type all throw
 * IllegalStateException, while the default value is delegated.
 */
package max;

import java.util.Map;

public final class EnhancedTypeDescriptor implements TypeDescriptor {
    public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

    @Override
    public Map<Name, ConstantValue<?>> getAnnotations() {
        unsupported();
        // Never reached because unsupported() always throws; it lets the method compile without a
        // return value.
        throw null;
    }

    /**
     * Always throws, so the Void result is never produced.
     */
    public final Void unsupported() {
        StringBuilder sb = new StringBuilder();
        sb.append("No methods should be called on this descriptor. Only its presence matters");
        String obj = sb.toString();
        throw new IllegalStateException(obj.toString());
    }

    @Override
    public DefaultValue getDefaultValue() {
        return it2.H0(this);
    }

    @Override
    public SourceElement getSource() {
        unsupported();
        throw null;
    }

    @Override
    public KotlinType getType() {
        unsupported();
        throw null;
    }

    @Override
    public String toString() {
        return "[EnhancedType]";
    }
}
