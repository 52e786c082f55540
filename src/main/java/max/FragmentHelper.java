/*
 * BaseHelper subclass that adds no members and cannot be extended.
 */
package max;

public final class FragmentHelper extends BaseHelper {
}
