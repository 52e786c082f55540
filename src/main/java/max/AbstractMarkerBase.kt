/*
 * Declares an empty sealed base class with no members, so its subclasses form a closed set.
 */
package max

sealed class AbstractMarkerBase
