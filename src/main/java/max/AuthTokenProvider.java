/*
 * Interface that extends v33 and adds no members of its own.
 */
package max;

public interface AuthTokenProvider extends v33 {}
