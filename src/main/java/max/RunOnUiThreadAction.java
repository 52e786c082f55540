package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
/**
 * Coroutine body that runs the wrapped action once and returns Unit.INSTANCE.
 */
@cw2(c = "com.cysadex.overlay.OverlayIntentHandler$runOnUiThread$1", f = "OverlayIntentHandler.kt", l = {}, m = "invokeSuspend")
public final class RunOnUiThreadAction extends Lambda implements Function2
{
    public final Function0 $action;

    // Runs the action directly instead of first building a copy through a().
    @Override
    public final Object H(final Object o, final Object o2) {
        final qv2 completion = (qv2) o2;
        final Function0 action = this.$action;
        completion.b();
        final Unit unit = Unit.INSTANCE;
        ResultKt.throwOnFailure(unit);
        action.j();
        return unit;
    }

    @Override
    public final Object f(final Object o) {
        ResultKt.throwOnFailure(o);
        this.$action.j();
        return Unit.INSTANCE;
    }

    public RunOnUiThreadAction(final Function0 $action, final qv2 continuation) {
        super(2, continuation);
        this.$action = $action;
    }

    // The copy is bound to the given completion and shares the same action object.
    @Override
    public final qv2<Unit> a(final Object o, final qv2<?> completion) {
        return (qv2<Unit>) (qv2) new RunOnUiThreadAction(this.$action, completion);
    }
}
