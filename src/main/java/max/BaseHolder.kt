/*
 * Declares an empty abstract base type with no members or behavior.
 */
package max

abstract class BaseHolder
