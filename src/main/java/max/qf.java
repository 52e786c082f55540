/*
 * Declares qf as a subclass of xg with no members of its own.
 */
package max;

public class qf extends xg {}
