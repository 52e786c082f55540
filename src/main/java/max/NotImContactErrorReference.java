package max;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;

/**
 * Property reference for notImContactError. get casts its receiver, so only OverlayAction
 * instances may be passed.
 */
public final class NotImContactErrorReference extends PropertyReference1Impl {
    public static final KProperty1 INSTANCE = new NotImContactErrorReference();

    @Override
    public Object get(Object receiver) {
        return ((OverlayAction) receiver).getNotImContactError();
    }

    public NotImContactErrorReference() {
        super(OverlayAction.class, "notImContactError", "getNotImContactError()I", 0);
    }
}
