package max;

/**
 * Resolves a {@link ServiceDependency} from the root scope of Koin when invoked.
 */
public final class ZoomServiceFactory extends LambdaBase implements Function0 {
  public final KoinComponent koinComponent;

  @Override
  public final Object invoke() {
    // Each call looks up ServiceDependency in the root scope, with no qualifier and no parameters.
    return koinComponent.getKoin().scopeRegistry.getRootScope()
        .get(KotlinClassLookup.forClass(ServiceDependency.class), null, null);
  }

  public ZoomServiceFactory(KoinComponent koinComponent, ScopeQualifier qualifier, Function0 function0) {
    // The qualifier and function0 arguments are not kept.
    super(0);
    this.koinComponent = koinComponent;
  }
}
