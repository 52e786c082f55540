/*
 * An annotatable type whose methods return a type with new annotations or in non-nullable form.
 */
package max;

public interface AnnotatedType extends Annotatable {

  public AnnotatedType replaceAnnotations(AnnotationSet newAnnotations);

  public AnnotatedType makeNotNullable();
}
