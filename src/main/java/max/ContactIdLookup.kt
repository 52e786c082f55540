package max

/**
 * The local contact ID behind a conversation ID: a phone-number conversation is looked up by
 * number, any other by its JID (see ImRecipient.contactId). 0 means no single matching contact.
 */
object ContactIdLookup {
    fun contactIdFor(conversationId: String): Long {
        val recipient = if (ChatMessageStore.getConversationRepository().isPhoneNumberConversation(conversationId)) {
            ImRecipient.fromPhoneNumber(null, conversationId)
        } else {
            ImRecipient.fromJid(null, conversationId)
        }
        return recipient.contactId
    }
}
