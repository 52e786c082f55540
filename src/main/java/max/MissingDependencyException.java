/*
 * Unchecked exception naming a missing Feature; its message is "Missing " plus the feature's
 * string form.
 */
package max;

public final class MissingDependencyException extends UnsupportedOperationException {

    public final Feature dependency;

    public MissingDependencyException(Feature dependency) {
        this.dependency = dependency;
    }

    @Override
    public final String getMessage() {
        return "Missing " + dependency;
    }
}
