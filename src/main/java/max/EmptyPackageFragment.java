/*
 * Represents a named package that has no contents. Every lookup returns null or an empty list, and
 * the package is never deprecated. Two instances are equal exactly when their FqName values are
 * equal, so they behave as value objects keyed by name.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import java.util.Collection;

public final class EmptyPackageFragment extends BaseElement implements PackageElement {
    public final FqName fqName;

    /**
     * Null is rejected here, so hashCode and toString can use fqName without checking it.
     */
    public EmptyPackageFragment(FqName fqName) {
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        this.fqName = fqName;
    }

    @Override
    public AnnotationElement findAnnotation(FqName fqName) {
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        // Note: nothing is loaded by this package fragment, ever
        return null;
    }

    @Override
    public FqName getFqName() {
        return this.fqName;
    }

    @Override
    public Collection<ClassElement> getClasses(Function1<? super Name, Boolean> function1) {
        Intrinsics.checkNotNullParameter(function1, "nameFilter");
        // Note: nothing is loaded by this package fragment, ever
        return CollectionsKt.emptyList();
    }

    @Override
    public Collection<PackageElement> getSubPackages() {
        return CollectionsKt.emptyList();
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @Override
    public Collection getAnnotations() {
        return CollectionsKt.emptyList();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof EmptyPackageFragment) && Intrinsics.areEqual(this.fqName, ((EmptyPackageFragment) obj).fqName);
    }

    @Override
    public int hashCode() {
        // Derived only from fqName, which keeps it consistent with equals, since equals compares
        // nothing else.
        return this.fqName.hashCode();
    }

    @Override
    public String toString() {
        // Prints the runtime class name followed by the package name.
        return getClass().getName() + ": " + this.fqName;
    }
}
