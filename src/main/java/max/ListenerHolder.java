/*
 * Holds one Listener, fixed at construction; Listener declares no methods.
 */
package max;

public class ListenerHolder {
   public final Listener listener;

   public ListenerHolder(Listener listener) {
      super();
      this.listener = listener;
   }

   public static interface Listener {
   }
}
