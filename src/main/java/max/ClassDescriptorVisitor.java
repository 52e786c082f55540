/*
 * Declares a callback for visiting a class descriptor, plus a shared Default instance that does
 * nothing except reject a null descriptor.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public interface ClassDescriptorVisitor {
    void visitClassDescriptor(ClassDescriptor classDescriptor);

    public static final class Default implements ClassDescriptorVisitor {
        public static final Default INSTANCE = new Default();

        @Override
        public void visitClassDescriptor(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
        }
    }
}
