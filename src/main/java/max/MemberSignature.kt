/*
 * Wraps a signature string as a value key, with equality and hashing based on that string alone.
 */
package max

class MemberSignature private constructor(val signature: String) {
    companion object {
        fun fromNameAndDesc(name: String, desc: String) = MemberSignature("$name#$desc")

        fun ofMethod(name: String, desc: String) = MemberSignature("$name$desc")

        /**
         * Methods keep the plain name-plus-descriptor form, while fields get the # form.
         */
        fun ofSignature(signature: JvmMemberSignature) = when (signature) {
            is JvmMemberSignature.Method2 ->
                MemberSignature.ofMethod(signature.getName(), signature.getDesc())

            is JvmMemberSignature.Field2 ->
                fromNameAndDesc(signature.getName(), signature.getDesc())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberSignature) return false

        if (signature != other.signature) return false

        return true
    }

    override fun hashCode(): Int = signature.hashCode()

    override fun toString() = "MemberSignature(signature=$signature)"
}
