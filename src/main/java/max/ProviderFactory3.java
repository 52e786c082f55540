package max;

public final class ProviderFactory3 extends KotlinLambda implements TwoArgFunction
{
	public static final ProviderFactory3 INSTANCE = new ProviderFactory3();

	public ProviderFactory3()
	{
		// Arity 2 matches the receiver and parameters passed to invoke.
		super(2);
	}

	@Override
	public Object invoke(Object receiver, Object params)
	{
		KoinScope $receiver = (KoinScope) receiver;
		KoinParameters it = (KoinParameters) params;
		Intrinsics.e($receiver, "$receiver");
		Intrinsics.e(it, "it");
		// Both arguments are only checked; each call returns a new instance.
		return new ProvidedComponent();
	}
}
