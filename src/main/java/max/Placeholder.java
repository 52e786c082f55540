/*
 * An empty final class with no members, which cannot be subclassed.
 */
package max;

public final class Placeholder {}
