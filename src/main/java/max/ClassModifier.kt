/*
 * Four class modifier kinds, with an empty companion object.
 */
package max

@Suppress("unused")
enum class ClassModifier {
    FINAL,

    SEALED,

    OPEN,

    ABSTRACT;

    companion object
}
