package max

/**
 * Host screen of a TextSender (IMFragment): told when the chat picker switches between IM and
 * SMS, and of sends, file transfers and group chat creation. The send and group callbacks default
 * to doing nothing for hosts that don't show them.
 */
interface GroupChatListener {
    fun onPickerModeChanged(isIM: Boolean)

    fun onMessageSent(jids: Array<String>) {}

    fun onFileTransferStarted(jid: String) {}

    fun onCreatingGroupChat() {}

    fun onCancelled() {}
}
