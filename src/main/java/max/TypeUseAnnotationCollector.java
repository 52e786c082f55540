/*
 * Flattens a Kotlin type tree into a list of TypeAndDefaultQualifiers in pre-order. Each type is
 * added with the TYPE_USE default qualifiers in force for it, and then its type arguments are
 * visited recursively. For example, Map<K, List<V>> yields Map, K, List, V.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import java.util.ArrayList;

public final class TypeUseAnnotationCollector extends Lambda implements Function2 {
    public final ArrayList $result;

    public TypeUseAnnotationCollector(ArrayList arrayList) {
        super(2);
        this.$result = arrayList;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        collectTypeAnnotations((KotlinType) obj, (LazyJavaResolverContext) obj2);
        return Unit.INSTANCE;
    }

    public final void collectTypeAnnotations(KotlinType type, LazyJavaResolverContext ownerContext) {
        // Defaults are rebuilt from this type's own annotations on top of the owner context, and
        // the result is passed down so that the arguments inherit it.
        LazyJavaResolverContext context = Closeables.copyWithNewDefaultTypeQualifiers(ownerContext, type.getAnnotations());
        ArrayList result = this.$result;
        JavaTypeQualifiersByElementType defaultQualifiers = context.getDefaultTypeQualifiers();
        JavaDefaultQualifiers typeUseQualifiers = defaultQualifiers != null ? defaultQualifiers.get(AnnotationTypeQualifierResolver.QualifierApplicabilityType.TYPE_USE) : null;
        result.add(new TypeAndDefaultQualifiers(type, typeUseQualifiers));
        for (TypeProjection argument : type.getArguments()) {
            // Star projections are recorded with no qualifiers and are not descended into.
            if (argument.isStarProjection()) {
                ArrayList arrayList = this.$result;
                KotlinType argumentType = argument.getType();
                arrayList.add(new TypeAndDefaultQualifiers(argumentType, null));
                continue;
            }
            KotlinType argumentType = argument.getType();
            collectTypeAnnotations(argumentType, context);
        }
    }
}
