package max

/**
 * Outcome of a chat (IM) operation. Services send it as its ordinal, so the order is fixed:
 * SUCCESS first.
 */
enum class ResultCode(val code: Int) {
    SUCCESS(0),
    ERROR_UNABLE_TO_CONTACT_SERVER(1),
    ERROR_BAD_CREDENTIALS(2),
    ERROR_NO_SERVICE(3),
    ERROR_NO_NETWORK(4),
    ERROR_FILE_TRANSFER(5),
    ERROR_NO_GROUP_CHAT(6);

    fun isSuccess(): Boolean = this == SUCCESS
}
