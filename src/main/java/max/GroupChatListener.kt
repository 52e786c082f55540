package max

/**
 * Host screen of a TextSender (IMFragment, the new-message recipients bar): told when the chat
 * picker switches between IM and SMS, and of sends, file transfers and group chat creation. Every
 * callback defaults to doing nothing for hosts that don't show it.
 */
interface GroupChatListener {
    fun onPickerModeChanged(isIM: Boolean) {}

    /** A message went to these JIDs. */
    fun onMessageSent(jids: Array<String>) {}

    /** A file transfer to a new conversation with this JID started. */
    fun onFileTransferStarted(jid: String) {}

    fun onCreatingGroupChat() {}

    /** Creating the group chat was cancelled. */
    fun onCancelled() {}
}
