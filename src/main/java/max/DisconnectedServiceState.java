/*
 * Value object that marks a service connection to one component as disconnected; getState always
 * reports DISCONNECTED. Equality and hash code depend only on the component name, so two instances
 * for the same component compare equal.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.ComponentName;

public final class DisconnectedServiceState implements ServiceConnectionState {
   public final ComponentName componentName;

   public DisconnectedServiceState(ComponentName componentName) {
      Intrinsics.checkNotNullParameter(componentName, "componentName");
      this.componentName = componentName;
   }

   @Override
   public ConnectionState getState() {
      return ConnectionState.DISCONNECTED;
   }

   /**
    * True for the same instance, or for another DisconnectedServiceState whose component name is
    * equal; every other case gives false.
    */
   public boolean equals(Object other) {
      boolean result;
      label27: {
         if (this != other) {
            if (other instanceof DisconnectedServiceState) {
               DisconnectedServiceState state = (DisconnectedServiceState)other;
               if (Intrinsics.areEqual(this.componentName, state.componentName)) {
                  break label27;
               }
            }

            result = false;
            return result;
         }

         result = true;
         return result;
      }

      result = true;
      return result;
   }

   /**
    * Uses the component name's hash, or 0 for null, which stays consistent with equals.
    */
   public int hashCode() {
      ComponentName name = this.componentName;
      int hash;
      if (name != null) {
         hash = name.hashCode();
      } else {
         hash = 0;
      }

      return hash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DisconnectedState(componentName=");
      builder.append(this.componentName);
      builder.append(")");
      return builder.toString();
   }
}
