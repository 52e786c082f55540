package max

/**
 * Told by TextSender about sends from the new-message screen. Every callback is optional.
 */
interface GroupChatListener {
    /** A message went to these JIDs. */
    fun onMessageSent(jids: Array<String>) {}

    /** A file transfer to a new conversation with this JID started. */
    fun onFileTransferStarted(remoteJid: String) {}

    /** A group chat is about to be created. */
    fun onCreatingGroupChat() {}

    /** Creating the group chat was cancelled. */
    fun onCancelled() {}
}
