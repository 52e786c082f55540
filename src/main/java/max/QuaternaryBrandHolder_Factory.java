/*
 * Koin definition: each invoke resolves BrandingUtils from the scope and wraps it in a new
 * BrandedInstanceHolder.QuaternaryBrandHolder.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class QuaternaryBrandHolder_Factory extends Lambda implements Function2 {
  public static final QuaternaryBrandHolder_Factory INSTANCE = new QuaternaryBrandHolder_Factory();
  
  public QuaternaryBrandHolder_Factory() {
    // Arity 2: the scope and the definition parameters.
    super(2);
  }
  
  
  @Override
  public Object invoke(Object o, Object o2) {
    Scope scope = (Scope) o;
    DefinitionParameters parameters = (DefinitionParameters) o2;
    // BrandingUtils is looked up with no qualifier and no parameters; the definition parameters
    // are cast but never read.
    final BrandingUtils brandingUtils = (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    return new BrandedInstanceHolder.QuaternaryBrandHolder(brandingUtils);
  }
}
