/*
 * Turns descriptors into reflection objects bound to one ReflectionContainer. Property descriptors
 * become one of six property wrappers, chosen by mutability and by how many accessor descriptors
 * are present. Function, getter, setter and type-alias descriptors all become a ReflectedFunction,
 * and every other visit returns null, so callers must handle null.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public class PropertyDescriptorVisitor implements DescriptorVisitor {
    public final ReflectionContainer container;

    public PropertyDescriptorVisitor(final ReflectionContainer container) {
        Intrinsics.checkNotNullParameter(container, "container");
        this.container = container;
    }

    @Override
    public Object visitPackageFragmentDescriptor(final ClassScope descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitTypeParameterDescriptor(final MeetingDataSource descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitPropertyDescriptor(final PropertyDescriptor descriptor, final Object data) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Both arguments are null-checked even though data is never read, so callers must pass a
        // non-null data object.
        Intrinsics.checkNotNullParameter(data, "data");

        // Counts the accessor descriptors that are present, from 0 to 2. For example, a getter
        // with a null setter gives 1, so a non-mutable property becomes OneReceiverProperty and a
        // mutable one becomes MutableOneReceiverProperty.
        final int size = (((PropertyDescriptorNode)descriptor).getterDescriptor != null ? 1 : 0)
                + (((PropertyDescriptorNode)descriptor).setterDescriptor != null ? 1 : 0);

        // The descriptor is cast to PropertyDescriptorNode and VariableDescriptorNode, so a
        // PropertyDescriptor of any other class throws ClassCastException.
        if (((VariableDescriptorNode)descriptor).mutable) {
            if (size == 0) {
                return new MutableNoReceiverProperty(container, descriptor);
            }

            if (size == 1) {
                return new MutableOneReceiverProperty(container, descriptor);
            }

            if (size == 2) {
                return new MutableTwoReceiverProperty(container, descriptor);
            }
        } else {
            if (size == 0) {
                return new NoReceiverProperty(container, descriptor);
            }

            if (size == 1) {
                return new OneReceiverProperty(container, descriptor);
            }

            if (size == 2) {
                return new TwoReceiverProperty(container, descriptor);
            }
        }

        throw new InvalidArgumentError("Unsupported property: " + descriptor);
    }

    @Override
    public Object visitValueParameterDescriptor(final ValueHolder descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitClassDescriptor(final ClassDescriptor descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitReceiverDescriptor(final ReceiverDescriptor descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitTypeAliasDescriptor(final TypeAliasDescriptor descriptor, final Object data) {
        // Type aliases take the function path, so they get the same null checks and a
        // ReflectedFunction.
        return this.visitFunctionDescriptor(descriptor, data);
    }

    @Override
    public Object visitConstructorDescriptor(final ConstructorDescriptor descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitEnumEntryDescriptor(final ChainableValue descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitModuleDescriptor(final ModuleDescriptor descriptor, final Object data) {
        return null;
    }

    @Override
    public Object visitGetterDescriptor(final GetterDescriptor descriptor, final Object data) {
        // Getters, setters and type aliases all share this one function path.
        return this.visitFunctionDescriptor(descriptor, data);
    }

    @Override
    public Object visitSetterDescriptor(final SetterDescriptor descriptor, final Object data) {
        return this.visitFunctionDescriptor(descriptor, data);
    }

    @Override
    public Object visitFunctionDescriptor(final CallableDescriptor descriptor, final Object data) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(data, "data");

        // Each call builds a new ReflectedFunction; no instances are cached or shared.
        return new ReflectedFunction(container, descriptor);
    }
}
