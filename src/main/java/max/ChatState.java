/*
 * Lists five chat states a participant can be in, from active to gone.
 */
package max;

public enum ChatState {
   active,
   composing,
   paused,
   inactive,
   gone;
}
