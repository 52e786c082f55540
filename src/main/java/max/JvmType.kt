package max

/**
 * A JVM type: either a primitive, an object or an array.
 */
sealed class JvmType {
    /**
     * This type is a primitive.
     */
    class PrimitiveType(val primitiveType: PrimitiveKind?) : JvmType()

    /**
     * This type is a class or interface.
     */
    class ObjectType(val internalName: String) : JvmType()

    /**
     * This type is an array with elements of type [elementType].
     */
    class ArrayType(val elementType: JvmType) : JvmType()

    /**
     * All variants print through the shared JvmTypeFormatter instance, so there is no per-subclass
     * toString.
     */
    override fun toString(): String = JvmTypeFormatter.instance.describe(this)
}
