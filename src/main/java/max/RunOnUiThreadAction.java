package max;

/**
 * Coroutine body that runs the wrapped action once and returns gu2.a.
 */
@cw2(c = "com.cysadex.overlay.OverlayIntentHandler$runOnUiThread$1", f = "OverlayIntentHandler.kt", l = {}, m = "invokeSuspend")
public final class RunOnUiThreadAction extends gw2 implements dx2
{
    public final ow2 $action;

    // Runs the action directly instead of first building a copy through a().
    @Override
    public final Object H(final Object o, final Object o2) {
        final qv2 completion = (qv2) o2;
        final ow2 action = this.$action;
        completion.b();
        final gu2 unit = gu2.a;
        it2.c3(unit);
        action.j();
        return unit;
    }

    @Override
    public final Object f(final Object o) {
        it2.c3(o);
        this.$action.j();
        return gu2.a;
    }

    public RunOnUiThreadAction(final ow2 $action, final qv2 continuation) {
        super(2, continuation);
        this.$action = $action;
    }

    // The copy is bound to the given completion and shares the same action object.
    @Override
    public final qv2<gu2> a(final Object o, final qv2<?> completion) {
        return (qv2<gu2>) (qv2) new RunOnUiThreadAction(this.$action, completion);
    }
}
