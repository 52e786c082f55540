/*
 * Kotlin property reference for OverlayAction.notSignedIntoChatError, kept as one shared instance.
 * get reads the value through the real getter.
 */
package max;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

/**
 * A reflective reference to OverlayAction's notSignedIntoChatError getter, shared as INSTANCE.
 */
public final class NotSignedIntoChatErrorProperty extends PropertyReference1Impl {
    public static final KProperty1 INSTANCE = new NotSignedIntoChatErrorProperty();

    public NotSignedIntoChatErrorProperty() {
        super(OverlayAction.class, "notSignedIntoChatError", "getNotSignedIntoChatError()I", 0);
    }

    @Override
    public Object get(Object obj) {
        // A receiver that is not an OverlayAction makes the cast throw ClassCastException. The int
        // result is returned boxed as an Integer.
        return ((OverlayAction) obj).getNotSignedIntoChatError();
    }
}
