/*
 * A Kotlin property reference to OverlayAction's notAvailableInTwoCallsError getter, shared
 * through PROPERTY. get casts the receiver and returns the int value boxed as an Object.
 */
package max;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

public final class NotAvailableInTwoCallsErrorProperty extends PropertyReference1Impl {
    public static final KProperty1 PROPERTY = new NotAvailableInTwoCallsErrorProperty();

    public NotAvailableInTwoCallsErrorProperty() {
        super(OverlayAction.class, "notAvailableInTwoCallsError", "getNotAvailableInTwoCallsError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        return ((OverlayAction) obj).getNotAvailableInTwoCallsError();
    }
}
