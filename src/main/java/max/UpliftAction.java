/*
 * Zero-argument callback whose action code chooses what it does to the controller target: 0 starts
 * the uplift execution and 1 applies the success steps.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class UpliftAction extends Lambda implements Function0 {
  public final int action;
  public final Object target;

  public UpliftAction(int action, Object target) {
    super(0);
    this.action = action;
    this.target = target;
  }

  @Override
  public final Object invoke() {
    UpliftMeetingController controller;
    switch (this.action) {
      case 0:
        controller = (UpliftMeetingController) this.target;
        controller.executeUplift();
        return Unit.INSTANCE;
      case 1:
        controller = (UpliftMeetingController) this.target;
        controller.enableParticipantJoinTips();
        // Join tips are turned back on before the state becomes SUCCESS, and uplifted is set so a
        // later tearDown leaves SUCCESS rather than writing FAILED.
        controller.getCallState2().setState(UpliftState.SUCCESS);
        controller.uplifted = true;
        return Unit.INSTANCE;
      default:
        throw null;
    }
  }
}
