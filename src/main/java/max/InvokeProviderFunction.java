package max;

/**
 * Ignores the argument and returns what the wrapped provider yields on each call.
 */
public final class InvokeProviderFunction extends vx2 implements zw2 {
    public final ow2 provider;

    @Override
    public final Object o(Object it) {
        tx2.e(it, "it");
        return this.provider.j();
    }

    public InvokeProviderFunction(ow2 provider) {
        this.provider = provider;
        super(1);
    }
}
