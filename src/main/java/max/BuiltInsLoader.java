/*
 * Declares a loader that builds built-in packages from storage, a module and class factories. The
 * nested holder keeps a lazily resolved implementation, which LoaderLookup finds in publication
 * mode.
 */
package max;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
public interface BuiltInsLoader {
    a a_4 = a.b;

    BuiltInsPackages a(BuiltInsStorage storage, BuiltInsModule module, Iterable<? extends ClassFactory> classFactories, DeclarationFilter declarationFilter, ClassPartsProvider classPartsProvider, boolean z);

    final class a {
        public static final BuiltInsLoader.a b = new BuiltInsLoader.a();
        public static final Lazy a_4 = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, LoaderLookup.INSTANCE);
    }
}
