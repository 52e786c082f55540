package max;

import java.util.Map;

/**
 * Describes Kotlin's deprecated annotation. Its argument map is a delegated property filled from
 * DeprecatedValueInitializer.
 */
public final class DeprecatedAnnotationDescriptor extends qa3 {
    public final fp3 allValueArguments$delegate;
    public static final KProperty[] PROPERTIES = {Reflection.c(new PropertyReference1Impl(Reflection.a(DeprecatedAnnotationDescriptor.class), "allValueArguments", "getAllValueArguments()Ljava/util/Map;"))};

    public DeprecatedAnnotationDescriptor(dd3 annotation, sb3 c) {
        super(c, annotation, g23.k.t);
        Intrinsics.e(c, "c");
        Intrinsics.d(g23.k.t, "KotlinBuiltIns.FQ_NAMES.deprecated");
        this.allValueArguments$delegate = c.c.a.c(DeprecatedValueInitializer.INSTANCE);
    }

    @Override
    public Map<yh3, xk3<?>> a() {
        // Reads through the delegate, so the map is produced when first asked for.
        return (Map) it2.f1(this.allValueArguments$delegate, PROPERTIES[0]);
    }
}
