package max;

public final class CallStateFactoryDef extends vx2 implements dx2 {
    public static final CallStateFactoryDef INSTANCE = new CallStateFactoryDef();

    @Override
    public Object H(Object receiver, Object obj) {
        om4 scope = (om4) receiver;
        im4 parameters = (im4) obj;
        tx2.e(scope, "$receiver");
        tx2.e(parameters, "it");
        // Creates a new ChatViewModel on each call; its three dependencies come from the scope
        // with no qualifier or parameters.
        return new ChatViewModel((ContactRepository3) scope.a(fy2.a(ContactRepository3.class), null, null), (ContactLookup2) scope.a(fy2.a(ContactLookup2.class), null, null), (ContactNameFormatter) scope.a(fy2.a(ContactNameFormatter.class), null, null));
    }

    public CallStateFactoryDef() {
        super(2);
    }
}
