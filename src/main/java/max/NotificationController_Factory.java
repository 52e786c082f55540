package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class NotificationController_Factory extends Lambda implements Function2 {
    public static final NotificationController_Factory INSTANCE = new NotificationController_Factory();

    public NotificationController_Factory() {
        super(2);
    }

    /**
     * p1 must be a Scope and p2 DefinitionParameters. The AppContext is resolved from destructuring
     * position 0, and a new NotificationController is built on every call.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        AppContext appContext = (AppContext) CommonUtils.resolveByClass((Scope) p1, "$receiver", (DefinitionParameters) p2,
                "<name for destructuring parameter 0>", AppContext.class, 0);
        return new NotificationController(appContext);
    }
}
