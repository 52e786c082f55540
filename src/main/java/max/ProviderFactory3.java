/*
 * Koin definition lambda. invoke casts its two arguments to Scope and DefinitionParameters,
 * null-checks both, and returns a new ProvidedComponent on every call without reading them
 * further. INSTANCE is the shared stateless instance.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ProviderFactory3 extends Lambda implements Function2
{
	public static final ProviderFactory3 INSTANCE = new ProviderFactory3();

	public ProviderFactory3()
	{
		super(2);
	}

	@Override
	public Object invoke(Object receiver, Object params)
	{
		Scope $receiver = (Scope) receiver;
		DefinitionParameters it = (DefinitionParameters) params;
		Intrinsics.checkNotNullParameter($receiver, "$receiver");
		Intrinsics.checkNotNullParameter(it, "it");
		return new ProvidedComponent();
	}
}
