package max

/** Tells typed recipient text that is a phone number from a chat address or name. */
object RecipientNumbers {
    /** True when the text is digits only, with an optional leading '+'. */
    @JvmStatic
    fun isNumberOnly(text: String): Boolean {
        val digits = text.removePrefix("+")
        return digits.isNotEmpty() && digits.all { it.isDigit() }
    }
}
