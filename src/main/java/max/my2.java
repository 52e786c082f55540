/*
 * Interface that adds no members to the one it extends.
 */
package max;

public interface my2 extends jy2 {
}
