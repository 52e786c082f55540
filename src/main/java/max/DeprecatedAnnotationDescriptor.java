/*
 * Supplies, as its argument map, the fixed map built by DeprecatedValueInitializer. The
 * constructor turns that initializer into a delegate through c.c.a.c, and a() reads the map back
 * through it2.f1 with the property reference in PROPERTIES[0].
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import java.util.Map;

public final class DeprecatedAnnotationDescriptor extends qa3 {
    public final fp3 allValueArguments$delegate;
    public static final KProperty[] PROPERTIES = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DeprecatedAnnotationDescriptor.class), "allValueArguments", "getAllValueArguments()Ljava/util/Map;"))};

    public DeprecatedAnnotationDescriptor(dd3 annotation, sb3 c) {
        super(c, annotation, g23.k.t);
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullExpressionValue(g23.k.t, "KotlinBuiltIns.FQ_NAMES.deprecated");
        this.allValueArguments$delegate = c.c.a.c(DeprecatedValueInitializer.INSTANCE);
    }

    @Override
    public Map<yh3, xk3<?>> a() {
        return (Map) it2.f1(this.allValueArguments$delegate, PROPERTIES[0]);
    }
}
