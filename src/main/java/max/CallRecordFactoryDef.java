package max;

public final class CallRecordFactoryDef extends vx2 implements dx2 {
    public static final CallRecordFactoryDef INSTANCE = new CallRecordFactoryDef();

    @Override
    public Object H(Object receiver, Object obj) {
        om4 scope = (om4) receiver;
        im4 parameters = (im4) obj;
        tx2.e(scope, "$receiver");
        tx2.e(parameters, "it");
        // The holder is looked up under the SenaryBrandHolder type but is passed on as its base
        // type.
        return new PpsDataFetcher((BrandedInstanceHolder) scope.a(fy2.a(BrandedInstanceHolder.SenaryBrandHolder.class), null, null), (BrandingUtils) scope.a(fy2.a(BrandingUtils.class), null, null));
    }

    public CallRecordFactoryDef() {
        super(2);
    }
}
