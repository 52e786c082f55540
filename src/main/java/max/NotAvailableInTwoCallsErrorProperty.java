package max;

public final class NotAvailableInTwoCallsErrorProperty extends PropertyReference {
    /**
     * Shared reference that reads notAvailableInTwoCallsError from an OverlayAction.
     */
    public static final Projection PROPERTY = new NotAvailableInTwoCallsErrorProperty();

    public NotAvailableInTwoCallsErrorProperty() {
        super(OverlayAction.class, "notAvailableInTwoCallsError", "getNotAvailableInTwoCallsError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        // Any argument that is not an OverlayAction throws ClassCastException.
        return ((OverlayAction) obj).getNotAvailableInTwoCallsError();
    }
}
