/*
 * Annotation argument that holds an enum constant. It reports the class id of the constant's enum
 * type and the constant's name as a SimpleName.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class EnumValueReference extends AnnotationArgument implements EnumValueArgument
{
    public final Enum<?> value;

    public EnumValueReference(final SimpleName name, final Enum<?> value) {
        super(name);
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public QualifiedClassId getEnumClassId() {
        final Class<?> clazz = this.value.getClass();
        Class<?> enclosingClass = clazz;
        // Enum constants with bodies are subclasses of the enum type
        if (!clazz.isEnum()) {
            // For a constant with a body, getClass returns the body class, whose enclosing class
            // is the enum itself; for example, such a constant of enum Mode resolves to Mode
            // rather than Mode$1.
            enclosingClass = clazz.getEnclosingClass();
            Intrinsics.checkNotNullExpressionValue(enclosingClass, "clazz.enclosingClass");
        }
        return ReflectClassIds.classIdOf(enclosingClass);
    }

    @Override
    public SimpleName getEntryName() {
        return SimpleName.identifier(this.value.name());
    }
}
