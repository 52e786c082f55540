/*
 * Package view for a module and qualified name whose member scope is always the shared empty
 * scope, so it exposes no declarations.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class PackageViewImpl extends PackageViewDescriptor {
    public PackageViewImpl(DeclarationModule module, QualifiedName fqName) {
        super(module, fqName);
        Intrinsics.checkNotNullParameter(module, "module");
        Intrinsics.checkNotNullParameter(fqName, "fqName");
    }

    @Override
    public DeclarationScope getMemberScope() {
        return DeclarationScope.Empty.INSTANCE;
    }
}
