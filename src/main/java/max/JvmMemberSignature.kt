/*
 * Represents a JVM method or field as a name plus a descriptor, with value equality and a
 * printable signature form.
 */
package max

sealed class JvmMemberSignature {
    class Method2(private val name: String, private val desc: String) : JvmMemberSignature() {
        /**
         * The parts are joined directly, so foo and (I)V give foo(I)V.
         */
        override fun asString() = "$name$desc"
        override fun getDesc() = desc
        override fun getName() = name
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Method2) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        /**
         * This is consistent with equals, because both use only name and desc.
         */
        override fun hashCode(): Int = 31 * name.hashCode() + desc.hashCode()
    }

    class Field2(private val name: String, private val desc: String) : JvmMemberSignature() {
        override fun asString() = "$name:$desc"
        override fun getDesc() = desc
        override fun getName() = name
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Field2) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        override fun hashCode(): Int = 31 * name.hashCode() + desc.hashCode()
    }

    /**
     * Returns the JVM signature representation of this member.
     */
    abstract fun asString(): String

    abstract fun getDesc(): String

    abstract fun getName(): String

    /**
     * It is final so that every subclass prints its signature form.
     */
    final override fun toString() = asString()
}
