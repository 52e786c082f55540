package max;

/**
 * Declares the nullability property of a value.
 */
public enum Nullability {
    /**
     * ordinal() values follow declaration order, so reordering changes them.
     */
    NULLABLE,
    NOT_NULL,
    FORCE_FLEXIBILITY
}
