/*
 * Abstract type with no members, so subclasses share only the type.
 */
package max;

public abstract class EmptyBaseModel {

}
