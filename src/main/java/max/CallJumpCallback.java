package max;

/** Told how a call jump started with WorkRequestManager.startCallJump ended. */
public interface CallJumpCallback {
    void onSuccess();

    void onFailure(JumpResult result);
}
