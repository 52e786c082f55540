/*
 * Factory for Kotlin reflection objects. Class and package references are wrapped in new ClassRef
 * and PackageRef objects, function and property references are returned as they are, and lambdas
 * are rendered as text from their first generic interface.
 */
package max;

import kotlin.jvm.functions.Function1;
/**
 * Provides ways to create reflection objects.
 */
public class ReflectionFactory {
    public ReflectionFactory() {
    }

    public ReadableState getOrCreateKotlinClass(Class javaClass) {
        return new ClassRef(javaClass);
    }

    public Marker2 getOrCreateKotlinPackage(Class javaClass, java.lang.String moduleName) {
        return new PackageRef(javaClass, moduleName);
    }

    public java.lang.String renderLambda(FunctionBase lambda) {
        // Takes the first declared generic interface, such as
        // kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>, and strips the prefix,
        // leaving Function1<java.lang.String, kotlin.Unit>. A class with no interfaces makes the
        // array index throw.
        java.lang.String supertype = lambda.getClass().getGenericInterfaces()[0].toString();
        java.lang.String prefix = "kotlin.jvm.functions.";
        return supertype.startsWith(prefix) ? supertype.substring(prefix.length()) : supertype;
    }

    public java.lang.String renderFunction(LambdaBase lambda) {
        return renderLambda(lambda);
    }

    public ReflectedFunction reflectFunction(FunctionRef lambda) {
        return lambda;
    }

    public MutableProjection reflectProperty(MutablePropertyRef property) {
        return property;
    }

    public Projection reflectMutableProperty(PropertyReferenceBase property) {
        return property;
    }
}
