/*
 * Extends sd3 with two boolean queries and getType, which returns a yd3.
 */
package max;

public interface qd3 extends sd3 {
    boolean I();

    boolean N();

    yd3 getType();
}
