/*
 * Koin definition for PpsDataStore: when Koin resolves one, it calls invoke with the scope and its
 * parameters, and the store is built from the scope's Android context.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class PpsDataStore_Factory extends Lambda implements Function2 {
  public static final PpsDataStore_Factory INSTANCE = new PpsDataStore_Factory();
  
  public PpsDataStore_Factory() {
    // Arity 2 matches the two arguments Koin passes, the scope and the definition parameters.
    super(2);
  }
  
  
  @Override
  public Object invoke(Object o, Object o2) {
    Scope scope = (Scope) o;
    DefinitionParameters parameters = (DefinitionParameters) o2;
    // androidContext reads the Context that was registered with Koin at start-up.
    return new PpsDataStore(ModuleExtKt.androidContext(scope));
  }
}
