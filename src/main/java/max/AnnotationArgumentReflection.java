/*
 * Keeps one non-null annotation next to a container passed to g83, and a() wraps that annotation
 * in a new f83 on each call.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.lang.annotation.Annotation;

public final class AnnotationArgumentReflection extends g83 implements fd3 {

    public final Annotation annotation;

    public AnnotationArgumentReflection(yh3 container, Annotation annotation) {
        super(container);
        Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.annotation = annotation;
    }

    @Override
    public dd3 a() {
        return new f83(this.annotation);
    }
}
