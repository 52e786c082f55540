/*
 * A one-argument function that turns a qualified name into a new PackageFragment for the stored
 * module, passing along the module's storage manager. Each call builds a fresh fragment, and
 * nothing is cached.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class FragmentForFqName extends Lambda implements Function1 {
    public final PackageModule module;

    public FragmentForFqName(PackageModule module) {
        super(1);
        this.module = module;
    }

    @Override
    public Object invoke(Object o) {
        QualifiedName fqName = (QualifiedName) o;
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return new PackageFragment(this.module, fqName, this.module.storageManager);
    }
}
