package max;

public interface HasSession {
    /**
     * Returns the session held by the implementing object.
     */
    sv2 getSession();
}
