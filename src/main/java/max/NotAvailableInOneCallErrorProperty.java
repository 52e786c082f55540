package max;

/**
 * A reflective reference to OverlayAction's notAvailableInOneCallError getter, shared as INSTANCE.
 */
public final class NotAvailableInOneCallErrorProperty extends PropertyReference {
    public static final KProperty1 INSTANCE = new NotAvailableInOneCallErrorProperty();

    public NotAvailableInOneCallErrorProperty() {
        super(OverlayAction.class, "notAvailableInOneCallError", "getNotAvailableInOneCallError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        return ((OverlayAction) obj).getNotAvailableInOneCallError();
    }
}
