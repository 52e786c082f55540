package max

/**
 * Told what happens in a recipient picker: a recipient picked, the picker cancelled, closed or
 * reset.
 */
interface RecipientsListener {
    fun onRecipientPicked(recipient: ImRecipient)

    fun onPickerCancelled()

    fun onPickerClosed()

    fun onPickerReset()
}
