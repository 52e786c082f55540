/*
 * Contract for elements that report an identifier name through getName().
 */
package max;

public interface Named {
    Identifier.Name getName();
}
