package max

/** The new password holds a character outside printable ASCII. */
class InvalidCharacterException : Exception("Character outside the range 32-126")
