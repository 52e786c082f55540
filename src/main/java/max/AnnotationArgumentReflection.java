package max;

import java.lang.annotation.Annotation;

public final class AnnotationArgumentReflection extends g83 implements fd3 {

    public final Annotation annotation;

    public AnnotationArgumentReflection(yh3 container, Annotation annotation) {
        super(container);
        tx2.e(annotation, "annotation");
        this.annotation = annotation;
    }

    /**
     * Each call builds a new f83 around the stored annotation, and nothing is cached.
     */
    @Override
    public dd3 a() {
        return new f83(this.annotation);
    }
}
