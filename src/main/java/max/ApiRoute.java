/*
 * Marks a method at runtime with a route description: a required method string, a path that
 * defaults to empty, and a body flag that defaults to false.
 */
package max;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiRoute {
    String path() default "";

    boolean hasBody() default false;

    String method();
}
