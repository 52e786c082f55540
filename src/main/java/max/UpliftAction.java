package max;

public final class UpliftAction extends vx2 implements ow2 {
  public final int action;
  public final Object target;

  public UpliftAction(int action, Object target) {
    super(0);
    this.action = action;
    this.target = target;
  }

  @Override
  public final Object j() {
    UpliftMeetingController controller;
    switch (this.action) {
      case 0:
        controller = (UpliftMeetingController) this.target;
        controller.executeUplift();
        return gu2.a;
      case 1:
        controller = (UpliftMeetingController) this.target;
        controller.enableParticipantJoinTips();
        controller.getCallState2().setState(UpliftState.SUCCESS);
        controller.uplifted = true;
        return gu2.a;
      default:
        throw null;
    }
  }
}
