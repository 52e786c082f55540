/*
 * Declares no members, so implementing it adds only the type itself.
 */
package max;

public interface Sentinel {
}
