/*
 * Returns the given qualifier only when at least one bean definition in the list gives a non-null
 * result from the held QualifierFinder, and returns null otherwise. invoke is the untyped
 * two-argument entry point, and it casts its first argument to a list of definitions.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import java.util.Iterator;
import java.util.List;

public final class QualifierResolver extends Lambda implements Function2 {

    public final QualifierFinder resolver;

    public QualifierResolver(QualifierFinder resolver) {
        super(2);
        this.resolver = resolver;
    }

    @Override
    public Object invoke(Object definitions, Object qualifier) {
        return resolveQualifier((List<BeanDefinition>) definitions, qualifier);
    }

    public final <T> T resolveQualifier(List<BeanDefinition> definitions, T qualifier) {
        Intrinsics.checkNotNullParameter(definitions, "$this$ifPresent");
        Intrinsics.checkNotNullParameter(qualifier, "qualifier");
        List<BeanDefinition> factories = definitions;
        boolean isQualifierDefined = false;
        // An empty list skips the search, so the result is null.
        if (!factories.isEmpty()) {
            Iterator<BeanDefinition> iterator = factories.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                // The scan stops at the first match, and later definitions are not passed to the
                // finder.
                if (this.resolver.find(iterator.next()) != null) {
                    isQualifierDefined = true;
                    break;
                }
            }
        }
        if (!isQualifierDefined) {
            return null;
        }
        // The qualifier passed in is returned as the same object, unchanged.
        return qualifier;
    }
}
