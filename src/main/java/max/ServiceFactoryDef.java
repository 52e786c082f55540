package max;

public final class ServiceFactoryDef extends vx2 implements dx2 {
    public static final ServiceFactoryDef INSTANCE = new ServiceFactoryDef();

    @Override
    public Object H(Object receiver, Object obj) {
        om4 scope = (om4) receiver;
        im4 parameters = (im4) obj;
        tx2.e(scope, "$receiver");
        tx2.e(parameters, "it");
        // Builds a new repository on each call, bound to the scope's context; the parameters are
        // unused.
        return new ForwardVoicemailFileRepository(KoinApp.contextOf(scope));
    }

    public ServiceFactoryDef() {
        super(2);
    }
}
