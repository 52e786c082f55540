/*
 * Singleton one-argument Kotlin function whose invoke casts its argument to Class and returns
 * e83.c of it. Any argument that is not a Class throws ClassCastException.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ClassNameMapper extends Lambda implements Function1 {
   public static final ClassNameMapper INSTANCE = new ClassNameMapper();
   
   @Override
   public Object invoke(Object value) {
      return e83.c((Class)value);
   }

   public ClassNameMapper() {
      super(1);
   }
}
