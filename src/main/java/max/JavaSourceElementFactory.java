/*
 * Wraps Java elements as source elements that report no source file, through one shared factory
 * instance. create accepts only ReflectJavaElement values, and any other JavaElement makes the
 * cast throw ClassCastException.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class JavaSourceElementFactory implements SourceElementFactory {
    public static final JavaSourceElementFactory INSTANCE = new JavaSourceElementFactory();

    public static final class JavaSourceElement implements JavaElementSource {
        public final ReflectJavaElement javaElement;

        public JavaSourceElement(ReflectJavaElement javaElement) {
            Intrinsics.checkNotNullParameter(javaElement, "javaElement");
            this.javaElement = javaElement;
        }

        @Override
        public SourceFile getSourceFile() {
            // The same NO_SOURCE_FILE constant is returned for every element, whatever element it
            // wraps.
            SourceFile sourceFile = SourceFile.NO_SOURCE_FILE;
            Intrinsics.checkNotNullExpressionValue(sourceFile, "SourceFile.NO_SOURCE_FILE");
            return sourceFile;
        }

        @Override
        public JavaElement getJavaElement() {
            return this.javaElement;
        }

        @Override
        public String toString() {
            // Builds the nested class's binary name, then a colon and space, then the element's
            // own text, for example max.JavaSourceElementFactory$JavaSourceElement: followed by
            // the element.
            StringBuilder sb = new StringBuilder();
            sb.append(JavaSourceElement.class.getName());
            sb.append(": ");
            sb.append(this.javaElement.toString());
            return sb.toString();
        }
    }

    @Override
    public JavaElementSource create(JavaElement javaElement) {
        Intrinsics.checkNotNullParameter(javaElement, "javaElement");
        return new JavaSourceElement((ReflectJavaElement) javaElement);
    }
}
