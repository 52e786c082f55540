/*
 * Serializable identifier string, held either as a number or as a name.
 */
package max

import java.io.Serializable

public sealed class Identifier(
    /** The actual identifier. */
    public val value: String,
) : Serializable {

    public data class Number(public val number: String) : Identifier(number)

    public data class Name(public val name: String) : Identifier(name)
}
