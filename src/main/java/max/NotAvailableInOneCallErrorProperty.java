/*
 * Kotlin property reference to OverlayAction's int getter notAvailableInOneCallError, shared as
 * one INSTANCE; get casts its argument to OverlayAction and calls that getter.
 */
package max;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

public final class NotAvailableInOneCallErrorProperty extends PropertyReference1Impl {
    public static final KProperty1 INSTANCE = new NotAvailableInOneCallErrorProperty();

    public NotAvailableInOneCallErrorProperty() {
        super(OverlayAction.class, "notAvailableInOneCallError", "getNotAvailableInOneCallError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        return ((OverlayAction) obj).getNotAvailableInOneCallError();
    }
}
