/*
 * Enum of three boundary modes: inflexible, or flexible at the upper or at the lower bound.
 */
package max;

public enum BoundaryMode
{
    INFLEXIBLE, 
    FLEXIBLE_UPPER_BOUND, 
    FLEXIBLE_LOWER_BOUND;
}
