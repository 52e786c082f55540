package max;

import java.util.Iterator;

/**
 * Reports one annotation only: the given name maps to the shared EnhancedTypeDescriptor, and every
 * other name maps to null.
 */
public final class FqNameAnnotationMatcher implements Annotations {
    public final FqName fqName;

    public FqNameAnnotationMatcher(FqName fqNameToMatch) {
        super();
        Intrinsics.e(fqNameToMatch, "fqNameToMatch");
        this.fqName = fqNameToMatch;
    }

    @Override
    public AnnotationDescriptor c(FqName fqName) {
        Intrinsics.e(fqName, "fqName");
        return Intrinsics.a(fqName, this.fqName) ? (AnnotationDescriptor)EnhancedTypeDescriptor.INSTANCE : (AnnotationDescriptor)null;
    }

    @Override
    public boolean l(FqName fqName) {
        Intrinsics.e(fqName, "fqName");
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
