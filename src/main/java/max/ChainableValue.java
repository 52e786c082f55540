/*
 * Declares a value whose withArgument calls return further chainable values.
 */
package max;

public interface ChainableValue extends BaseValue {

    /**
     * Returning ChainableValue lets calls be strung together.
     */
    ChainableValue withArgument(ValueArgument key);
    Typed2 getValue();

}
