/*
 * Holds six static handlers, each taking an ActionState and a StateAction; each body is empty, so
 * a call changes neither argument nor any other state.
 */
package max;

public final class VoicemailActionsKt {
    public static void resetState(ActionState state, StateAction action) {
    }

    public static void clearState(ActionState state, StateAction action) {
    }

    public static void startSync(ActionState state, StateAction action) {
    }

    public static void stopSync(ActionState state, StateAction action) {
    }

    public static void applyStateChange(ActionState state, StateAction action) {
    }

    public static void restoreState(ActionState state, StateAction action) {
    }
}
