package max;

public final class PackageViewImpl extends PackageViewDescriptor {
    public PackageViewImpl(DeclarationModule module, QualifiedName fqName) {
        super(module, fqName);
        Intrinsics.e(module, "module");
        Intrinsics.e(fqName, "fqName");
    }

    @Override
    public DeclarationScope getMemberScope() {
        // Always empty, so no declarations are found through this package view.
        return DeclarationScope.Empty.INSTANCE;
    }
}
