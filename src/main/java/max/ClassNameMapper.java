package max;

/**
 * Wraps e83.c as a Function1 over Class values; use INSTANCE.
 */
public final class ClassNameMapper extends KotlinLambda implements Function1 {
   public static final ClassNameMapper INSTANCE = new ClassNameMapper();
   
   @Override
   public Object o(Object value) {
      return e83.c((Class)value);
   }

   public ClassNameMapper() {
      super(1);
   }
}
