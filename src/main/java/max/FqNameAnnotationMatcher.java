/*
 * Annotations view that knows one fully qualified name. Looking up that name yields the
 * EnhancedTypeDescriptor singleton, and any other name yields null. The second query delegates to
 * KotlinUtils.hasAnnotation with this object, and isEmpty always answers false.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

public final class FqNameAnnotationMatcher implements Annotations {
    public final FqName fqName;

    public FqNameAnnotationMatcher(FqName fqNameToMatch) {
        super();
        Intrinsics.checkNotNullParameter(fqNameToMatch, "fqNameToMatch");
        this.fqName = fqNameToMatch;
    }

    @Override
    public AnnotationDescriptor c(FqName fqName) {
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        // Comparison goes through equals, so a distinct but equal FqName still matches.
        return Intrinsics.areEqual(fqName, this.fqName) ? (AnnotationDescriptor)EnhancedTypeDescriptor.INSTANCE : (AnnotationDescriptor)null;
    }

    @Override
    public boolean l(FqName fqName) {
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return KotlinUtils.hasAnnotation((Annotations)this, fqName);
    }

    @Override
    public boolean isEmpty() {
        return false;

    }

    @Override
    public Iterator<AnnotationDescriptor> iterator() {
        return (Iterator)EmptyIterator.l;
    }
}
