/*
 * Decides, for each function of a class descriptor, whether it is accepted. One shared instance
 * rejects functions whose check against ExcludedAnnotation.FQ_NAME succeeds; the other accepts
 * every function.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public interface FunctionFilter {

    boolean accept(ClassDescriptor classDescriptor, FunctionDescriptor functionDescriptor);

    public static final class ExcludeHiddenFilter implements FunctionFilter {
        public static final ExcludeHiddenFilter INSTANCE = new ExcludeHiddenFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, FunctionDescriptor functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // classDescriptor is only null-checked; the result depends on the function alone.
            return !functionDescriptor.k().l(ExcludedAnnotation.FQ_NAME);
        }
    }

    public static final class AcceptAllFilter implements FunctionFilter {
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, FunctionDescriptor functionDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
            // Both arguments must still be non-null, even though the result never depends on them.
            return true;
        }
    }
}
