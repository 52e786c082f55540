/*
 * Kotlin property reference for OverlayAction.noNumberError, shared as one instance. get casts the
 * receiver and calls the getter, boxing the int.
 */
package max;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

/**
 * A reflective reference to OverlayAction's noNumberError getter, shared as INSTANCE.
 */
public final class NoNumberErrorProperty extends PropertyReference1Impl {
    public static final KProperty1 INSTANCE = new NoNumberErrorProperty();

    public NoNumberErrorProperty() {
        // The signature string names a getter with no arguments that returns int, the JVM
        // descriptor I.
        super(OverlayAction.class, "noNumberError", "getNoNumberError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        return ((OverlayAction) obj).getNoNumberError();
    }
}
