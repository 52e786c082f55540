/*
 * Given a class descriptor, lists its direct supertypes as class nodes made by the converter. Each
 * supertype's declaration is reduced to its original descriptor, and only class descriptors are
 * converted. Null results from the converter are dropped, so the list can be shorter than the
 * supertype list.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

/**
 * Neighbors function that returns the supertypes of a class, converted by the converter.
 */
public final class SupertypeNeighbors<N> implements Neighbors {
    @Override
    public Iterable getNeighbors(Object obj) {
        // The argument must be a class descriptor; anything else fails the cast.
        ClassifierDescriptor descriptor = (ClassDescriptor) obj;
        Intrinsics.checkNotNullExpressionValue(descriptor, "it");
        TypeConstructor typeConstructor = descriptor.getTypeConstructor();
        Intrinsics.checkNotNullExpressionValue(typeConstructor, "it.typeConstructor");
        Iterable<KotlinType> supertypes = typeConstructor.getSupertypes();
        Intrinsics.checkNotNullExpressionValue(supertypes, "it.typeConstructor.supertypes");
        ArrayList arrayList = new ArrayList();
        for (KotlinType supertype : supertypes) {
            ClassifierDescriptor classifier = supertype.getConstructor().getDeclarationDescriptor();
            ClassNode classNode = null;
            ClassifierDescriptor original;
            if (classifier != null) {
                original = classifier.getOriginal();
            } else {
                original = null;
            }
            // A supertype whose original declaration is not a class descriptor is skipped.
            if (!(original instanceof ClassDescriptor)) {
                original = null;
            }
            ClassDescriptor classDescriptor = (ClassDescriptor) original;
            if (classDescriptor != null) {
                classNode = converter.convert(classDescriptor);
            }
            if (classNode != null) {
                arrayList.add(classNode);
            }
        }
        return arrayList;
    }

    /**
     * Turns each supertype's class descriptor into the node that is returned. A null result is
     * left out of the list.
     */
    public final ClassConverter converter;

    public SupertypeNeighbors(ClassConverter converter) {
        this.converter = converter;
    }

}
