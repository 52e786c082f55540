/*
 * Zero-argument lambda that serves as the initializer of BuiltInsLoader's lazy holder. It runs
 * ServiceLoader with the interface's own class loader and returns the first implementation found.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import java.util.ServiceLoader;

public final class LoaderLookup extends Lambda implements Function0 {
    public static final LoaderLookup INSTANCE = new LoaderLookup();

    public LoaderLookup() {
        super(0);
    }

    @Override
    public Object invoke() {
        ServiceLoader<BuiltInsLoader> load = ServiceLoader.load(BuiltInsLoader.class, BuiltInsLoader.class.getClassLoader());
        Intrinsics.checkNotNullExpressionValue(load, "implementations");
        BuiltInsLoader builtInsLoader = (BuiltInsLoader) CollectionHelpers.firstOrNull(load);
        if (builtInsLoader != null) {
            return builtInsLoader;
        }
        // When no implementation is registered, the lookup fails with IllegalStateException
        // instead of returning null.
        throw new IllegalStateException("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
    }
}
