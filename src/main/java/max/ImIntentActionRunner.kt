/*
 * Carries out one IM intent action after a connection step has reported its result, then reports
 * the outcome for that intent. onResult switches on the action string and calls into the
 * processor's IM processor, the content resolver and group-chat or roster managers. Most branches
 * finish synchronously and leave their outcome in `result`, which the last line sends through
 * processor.notifyReceiver. Message sends and group-chat operations instead pass this runner to a
 * SendMessageCallback or ChatOperationCallback. Those callbacks report later, so those branches
 * set statusCallbackCalled to stop a second report. A failed connection result skips the action,
 * shows an error toast if reportErrors is set, and still reports the failure.
 */
package max

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.IMProvider
import java.io.File
import java.util.Arrays
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smackx.ChatState
import org.jivesoftware.smackx.ChatStateManager

class ImIntentActionRunner(val processor: ImIntentHandler, val action: String, val intent: Intent, val reportErrors: Boolean) : ImSessionManager.ResultListener {

    /**
     * `result` is shadowed by a var so each branch can replace the incoming code with its own
     * outcome. An action that no branch matches keeps the incoming success code and reports it
     * unchanged.
     */
    override fun onResult(result: ResultCode) {
        var result = result
        // Set by any branch whose callback will report the outcome itself. While it is false, the
        // final line reports `result` directly.
        var statusCallbackCalled = false
        val imProcessor = processor.processor
        // A missing IM processor overrides even a successful result with ERROR_NO_SERVICE. Because
        // of the else-if chain, no toast is shown in this case.
        if (imProcessor == null) {
            ImIntentHandler.LOG.warn("Ensure connected call completed for $action but no IMProcessor")
            result = ResultCode.ERROR_NO_SERVICE
        } else if (result.isSuccess()) {
            when (action) {
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_MESSAGE" -> {
                    // The `!!` throws if the "remote jids" extra is absent. A missing "send_as"
                    // extra is passed as -1. Reporting is left to the SendMessageCallback.
                    imProcessor.sendMessage(intent.getStringArrayExtra("remote jids")!!,
                            intent.getStringExtra("conversation id"), intent.getIntExtra("send_as", -1),
                            intent.getStringExtra(Intent.EXTRA_TEXT), SendMessageCallback(SendMessageCallback.Slot.SendMessage, this))
                    statusCallbackCalled = true
                }

                "android.intent.action.RESPOND_VIA_MESSAGE" -> {
                    val address = intent.data!!
                    // Splits the URI's scheme-specific part at each comma; limit 0 means no limit.
                    // For "a,b" the array becomes ["a","b"], and each entry is then rewritten in
                    // place to a remote-domain address.
                    val addresses = Regex(",").split(address.schemeSpecificPart, 0).toTypedArray()
                    val jidCodec = JidCodecFactory.imRepository()
                    for (i in addresses.indices) {
                        addresses[i] = jidCodec.buildRemoteDomainAddress(addresses[i])
                    }
                    // The conversation id comes from the converted addresses, and the send-as
                    // value is fixed at 3.
                    imProcessor.sendMessage(addresses, jidCodec.resolveFirstJid(addresses),
                            3, intent.getStringExtra(Intent.EXTRA_TEXT), SendMessageCallback(SendMessageCallback.Slot.RespondViaMessage, this))
                    statusCallbackCalled = true
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RESEND_FILE" -> {
                    val jid = intent.getStringExtra("remote jid")!!
                    val id = intent.getLongExtra("item id", 0)
                    // Preset to SUCCESS, so if the query returns no cursor or no row, the resend
                    // reports success without sending anything.
                    result = ResultCode.SUCCESS
                    val item = ConversationUris.buildUri(id)
                    val cr = imProcessor.appContext.contentResolver
                    val itemCursor = cr.query(item, null, null, null, null)
                    if (itemCursor != null) {
                        if (itemCursor.moveToFirst()) {
                            val idInItem = itemCursor.getLong(itemCursor.getColumnIndex("_id"))
                            val fileName = itemCursor.getString(itemCursor.getColumnIndex("external_filename"))
                            // The item's own _id is used as the attachment id. Its file_status is
                            // reset to 0 before sendFile, whose code becomes the result.
                            val attachment = ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, idInItem)
                            val path = IMProvider.getAttachmentPath(imProcessor.appContext, attachment)
                            val values = ContentValues(1)
                            values.put("file_status", 0)
                            cr.update(ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, idInItem), values, null, null)
                            result = imProcessor.sendFile(idInItem, jid, path, fileName, id)
                        }
                        itemCursor.close()
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_FILE" -> {
                    val uri = intent.getParcelableExtra<Uri>("file uri")
                    val jid = intent.getStringExtra("remote jid")!!
                    // Preset to a transfer error; it stays that way unless sendFile runs, for
                    // example when the item lookup finds no row or the file is rejected for its
                    // size.
                    result = ResultCode.ERROR_FILE_TRANSFER
                    // Create the conversation item for the file
                    val cr = imProcessor.appContext.contentResolver
                    val filename = IMProvider.getDisplayFileName(cr, uri!!)
                    val bareJid = JidUtils.bareJid(jid)
                    val receivedTime = System.currentTimeMillis()

                    // New outgoing conversation row keyed by the bare form of the remote jid. Its
                    // numeric id becomes the attachment key that fillAttachmentFile copies the
                    // picked file under.
                    val values = ContentValues(6)
                    values.put("remote_jid", jid)
                    values.put("conversation_id", bareJid)
                    values.put("type", 4)
                    values.put("dir", 1)
                    values.put("date", receivedTime)
                    values.put("acked", 0)
                    val item = cr.insert(ConversationUris.messagesFor(bareJid), values)!!
                    val idInItem = ContentUris.parseId(item)

                    // Copy the file locally
                    IMProvider.fillAttachmentFile(imProcessor.appContext, cr, uri, idInItem)
                    val attachment = ConversationUris.buildUri(idInItem)
                    val cursor = imProcessor.appContext.contentResolver.query(attachment, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        val fileId = cursor.getLong(cursor.getColumnIndex("_id"))
                        val attachmentUri = ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, fileId)
                        val path = IMProvider.getAttachmentPath(imProcessor.appContext, attachmentUri)
                        val helper = ImSessionManager
                        val size = helper.sizeOfAttachment(imProcessor.appContext, attachmentUri)
                        // Rejects empty files and files larger than 2147483648 bytes. For example,
                        // a size of 0 gives the invalid-file toast and "FT invalid", while
                        // 3000000000 gives the too-big toast and "FT too large".
                        if (size == 0L || size > 2147483648L) {
                            // Remove the temporary file as it can't be used
                            if (!File(path!!).delete()) {
                                ImSessionManager.LOG.warn("Failed to delete file that couldn't be sent")
                            }
                            // The attachment record and the conversation row inserted above are
                            // both removed, so a rejected file leaves no entry in the
                            // conversation.
                            IMProvider.deleteAttachmentRecord(cr, idInItem)
                            cr.delete(item, null, null)
                            // Defaults to the too-big message and is replaced only in the
                            // zero-size case below.
                            var toast = R.string.ft_selected_file_too_big
                            var analyticsTag: String
                            if (size == 0L) {
                                ImSessionManager.LOG.info("User selected invalid file for transfer")
                                toast = R.string.ft_selected_file_invalid
                                analyticsTag = "FT invalid"
                            } else {
                                ImSessionManager.LOG.info("User selected too large file for transfer")
                                analyticsTag = "FT too large"
                            }
                            imProcessor.toaster.showToastById(toast)
                            imProcessor.metrics.sendEventWithParam(analyticsTag, "file size", size)
                        } else {

                            // make sure meaningful text appears in conversation view
                            val sizeString = imProcessor.fileSizeFormatter.format(imProcessor.appContext, size)
                            // The row's text is replaced with a localized message built from the
                            // display file name and the formatted size.
                            val text = imProcessor.appContext.getString(R.string.ft_sending_file, filename, sizeString)
                            values.clear()
                            values.put("text", text)
                            cr.update(item, values, "_id= ?", arrayOf(idInItem.toString()))

                            // Reset the attachment's file status
                            helper.updateFileStatus(cr, fileId, 0)
                            result = imProcessor.sendFile(fileId, jid, path, filename, idInItem)
                        }
                    }
                    // Runs after both the rejected and the sent outcomes, and also when the lookup
                    // found no row.
                    Closer.close(cursor)
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SET_GROUP_CHAT_SUBJECT" -> {
                    val conversationId = intent.getStringExtra("conversation id")
                    val subject = intent.getStringExtra("subject")
                    // checkComet runs before the login check. The SetSubject callback then reports
                    // through sendCopyResult once the action completes.
                    imProcessor.checkComet()
                    imProcessor.loginArgs.ensureLoggedIn(imProcessor.loginBundle, true,
                            SetGroupChatSubjectAction(imProcessor, conversationId, subject,
                                    ChatOperationCallback(ChatOperationCallback.Slot.SetSubject, this)))
                    statusCallbackCalled = true
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CREATE_GROUP_CHAT" -> {
                    val subject = intent.getStringExtra("subject")
                    imProcessor.checkComet()
                    imProcessor.loginArgs.ensureLoggedIn(imProcessor.loginBundle, true,
                            CreateGroupChatAction(imProcessor, subject, ChatOperationCallback(ChatOperationCallback.Slot.CreateChat, this)))
                    statusCallbackCalled = true
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.INVITE_GROUP_CHAT_PARTICIPANTS" -> {
                    // The participants array is passed on unchecked; only the chat room's presence
                    // is verified here.
                    val participants = intent.getStringArrayExtra("remote jids")
                    val conversationId = intent.getStringExtra("conversation id")
                    val callback = ChatOperationCallback(ChatOperationCallback.Slot.InviteParticipants, this)
                    ImSessionManager.LOG.warn("inviteGroupChatParticipants $participants, $conversationId")
                    imProcessor.checkComet()
                    val mucs = imProcessor.groupChatManager.mucs
                    val muc = mucs[conversationId]
                    // With no known room for the conversation id, the callback is called at once
                    // with ERROR_NO_GROUP_CHAT. The failure is still reported through the same
                    // sendCopyResult path.
                    if (muc == null) {
                        ImSessionManager.LOG.warn("Unexpected - no MUC")
                        callback.onStatus(ResultCode.ERROR_NO_GROUP_CHAT, null)
                        statusCallbackCalled = true
                    } else {
                        imProcessor.loginArgs.ensureLoggedIn(imProcessor.loginBundle, true,
                                InviteParticipantsAction(imProcessor, muc, participants, callback))
                        statusCallbackCalled = true
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LEAVE_GROUP_CHAT" -> {
                    val conversationId = intent.getStringExtra("conversation id")
                    val callback = ChatOperationCallback(ChatOperationCallback.Slot.LeaveChat, this)
                    // A session sync is requested only when an account interface exists and COMET
                    // polling is not allowed.
                    if (imProcessor.accountInterface != null) {
                        if (!imProcessor.accountInterface!!.isCometPollingAllowed()) {
                            ImSessionManager.LOG.info("COMET polling disabled, so check session is valid")
                            imProcessor.accountInterface!!.requestCometSync()
                        }
                    }
                    // Set before ensureLoggedIn, so the LeaveChat callback is the only one to
                    // report for this action.
                    statusCallbackCalled = true
                    imProcessor.loginArgs.ensureLoggedIn(imProcessor.loginBundle, true,
                            BanParticipantAction(imProcessor, conversationId, callback))
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.BAN_GROUP_CHAT_PARTICIPANT" -> {
                    // Banning is synchronous and its outcome is never written to `result`. The
                    // final line therefore reports the incoming success code even when the ban
                    // fails.
                    statusCallbackCalled = false
                    val conversationId = intent.getStringExtra("conversation id")
                    val jid = intent.getStringExtra("remote jid")
                    val name = intent.getStringExtra("participant name")
                    val mucManager = imProcessor.groupChatManager
                    // A jid that starts with the bare form of the connection's own user is treated
                    // as the user themselves. Such a request is only logged.
                    if (!jid!!.startsWith(JidUtils.bareJid(mucManager.connection.getUser()))) {
                        val muc = mucManager.mucs[conversationId]
                        GroupChatManager.LOGGER.infoAll("Banning participant ", jid, " from ", muc)
                        var banned: Boolean
                        if (muc != null) {
                            try {
                                try {
                                    // The order is admin grant, then the local status set to
                                    // banned, then the server ban. If any step throws an
                                    // XMPPException, the local status goes back to present.
                                    muc.grantAdmin(jid)
                                    mucManager.setParticipantStatus(muc, jid, GroupChatManager.ParticipantStatus.banned.code)
                                    muc.banUser(jid, "")
                                    banned = true
                                } catch (e: XMPPException) {
                                    GroupChatManager.LOGGER.errorWithStack("Failed to ban member: ", e)
                                    mucManager.setParticipantStatus(muc, jid, GroupChatManager.ParticipantStatus.present.code)
                                    banned = false
                                }
                            } catch (e: IllegalStateException) {
                                GroupChatManager.LOGGER.errorWithStack("Failed to ban member: ", e)
                                banned = false
                            }
                        } else {
                            banned = false
                        }
                        // A missing room or any failed step broadcasts the ban-failed intent
                        // carrying the participant's display name.
                        if (!banned) {
                            mucManager.context.sendBroadcast(Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SHOW_BAN_FAILED_ERROR")
                                    .putExtra("participant name", name))
                        }
                    } else {
                        GroupChatManager.LOGGER.error("User has attempted to ban themselves from group chat.")
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CHAT_STATE_CHANGED" -> { // Tell the other participants about the new chat state
                    val conversationId = intent.getStringExtra("conversation id")!!
                    val participants = intent.getStringArrayExtra("remote jids")!!
                    val stateIndex = intent.getIntExtra("chat state", 0)
                    // The state index defaults to 0; an index outside the enum's range throws
                    // here.
                    val state = ChatState.values()[stateIndex]
                    result = ResultCode.SUCCESS
                    // Every state except gone marks conversations acked. The current conversation
                    // is marked with false first if it is not among the queued remote jids, then
                    // all queued jids are marked.
                    if (state != ChatState.gone) {
                        val conversationIds = imProcessor.queuedRemoteJids
                        var isNewConversation = true
                        if (conversationIds != null) for (id in conversationIds) {
                            if (conversationId == id) {
                                isNewConversation = false
                                break
                            }
                        }
                        if (isNewConversation) {
                            imProcessor.markAcked(conversationId, false)
                        }
                        imProcessor.markAllAcked(imProcessor.queuedRemoteJids)
                    }
                    val connection = imProcessor.connectionRef
                    // Chat states are sent only over an open connection and only for non-chatroom
                    // conversations, using the chat of the first listed participant. If no chat
                    // exists, nothing is sent and the result stays SUCCESS.
                    if (connection != null && !GroupChatManager.isChatroomJid(conversationId)) {
                        val chat = imProcessor.getChat(participants[0])
                        if (chat != null) {
                            ImSessionManager.LOG.info("Send chat state $state to ${Arrays.toString(participants)}")
                            try {
                                // Smack sends the state only when it differs from the last one
                                // sent in this chat.
                                ChatStateManager.getInstance(connection).setCurrentState(state, chat)
                            } catch (e: Exception) {
                                ImSessionManager.LOG.info("Failed to send chat state: $e")
                                // Any exception from sending replaces the preset SUCCESS with a
                                // server-contact error.
                                result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                            }
                        }
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ADD_TO_ROSTER" -> {
                    val extras = intent.extras!!
                    result = ResultCode.SUCCESS
                    // Builds a log line of every extra as "key=value,". Values whose key contains
                    // "nickname" or "jid" are salted-hashed first. Null values are logged as
                    // "null" and not hashed.
                    val hashedBundle = StringBuilder()
                    for (key in extras.keySet()) {
                        hashedBundle.append(key).append("=")
                        var value = extras[key]?.toString() ?: "null"
                        if ("null" != value && key != null &&
                                (key.contains("nickname") || key.contains("jid"))) {
                            value = PrivacyHasher.hashWithSalt(value)
                        }
                        hashedBundle.append(value).append(",")
                    }
                    ImSessionManager.LOG.info("addToRoster extras: $hashedBundle")
                    if (extras.containsKey("remote jids")) {
                        // Stops at the first remote jid whose chat session lookup fails and keeps
                        // that failing code.
                        for (remoteJid in extras.getStringArray("remote jids")!!) {
                            result = imProcessor.findChatSession(remoteJid, null)
                            if (!result.isSuccess()) break
                        }
                    }
                    val remoteJid = extras.getString("remote jid")
                    if (remoteJid != null) {
                        val editedJid = extras.getString("edited jid")
                        // When the address was edited, the old jid is removed from the roster
                        // first, and its result decides whether the new jid is added. A failure
                        // from the "remote jids" loop above also skips the step below.
                        if (editedJid != null && editedJid != remoteJid) {
                            // The address has been edited
                            ImSessionManager.LOG.info("Edited the Chat address")
                            result = imProcessor.rosterManager.removeFromRoster(editedJid)
                        }
                        if (result.isSuccess()) {
                            val nickname = extras.getString("nickname")
                            result = imProcessor.findChatSession(remoteJid, nickname)
                            // If the lookup fails, a non-null nickname is still recorded in
                            // stringMap under the remote jid.
                            if (!result.isSuccess()) {
                                if (nickname != null) imProcessor.stringMap[remoteJid] = nickname
                            }
                        }
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.REMOVE_FROM_ROSTER" -> {
                    val remoteJid = intent.getStringExtra("remote jid")
                    ImSessionManager.LOG.logUser("Delete contact")
                    imProcessor.metrics.sendEvent("IM delete contact")
                    // The roster removal's code is reported directly.
                    result = imProcessor.rosterManager.removeFromRoster(remoteJid)
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_ROSTER_RESPONSE" -> {
                    val extras = intent.extras
                    val rosterManager = imProcessor.rosterManager
                    result = ResultCode.SUCCESS
                    val remoteJid = extras!!.getString("remote jid")
                    val nick = extras.getString("nick")
                    val accept = extras.getBoolean("response")
                    RosterManager.LOG.info("sendRosterResponse accept:$accept")
                    try {
                        // If the reply to the subscription throws, the stored request is not
                        // deleted. Any exception from either call is reported as a server-contact
                        // error.
                        rosterManager.respondToSubscription(accept, remoteJid, nick)
                        rosterManager.deleteRosterRequest(remoteJid)
                    } catch (e: Exception) {
                        result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER
                    }
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.QUERY_ARCHIVE" -> {
                    // Nothing to do here; the result is reported below.
                }

                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RECEIVE_FILE" -> {
                    val itemId = intent.getLongExtra("item id", 0)
                    val context = imProcessor.appContext
                    // Look up the transfer in the cache.
                    val transfers = FileTransferCache.inboundItems
                    // The cache map is read under its own lock, so the lookup happens while no
                    // other thread holds it.
                    val transfer = synchronized(transfers) { transfers[itemId] }
                    if (transfer != null) {
                        val cr = context.contentResolver

                        // Write the status into the attachment.
                        val attachmentUri = ConversationUris.buildUri(itemId)
                        val lookup = cr.query(attachmentUri, null, null, null, null)
                        if (lookup != null && lookup.moveToFirst()) {
                            val id = lookup.getLong(lookup.getColumnIndex("_id"))
                            val uri = ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, id)
                            val values = ContentValues(1)
                            // Marks the attachment with file status 1 before the download starts.
                            values.put("file_status", 1)
                            cr.update(uri, values, null, null)
                        }
                        Closer.close(lookup)
                        // A mutable holder, because the name changes in the loop below and the
                        // receive thread gets the same holder.
                        val filename = ValueHolder(File(transfer.fileName).name)
                        // Smack builds the incoming transfer with the request's name and size.
                        val fileTransferInfo = transfer.accept()
                        val downloadDir = File(context.filesDir, "filetransfer")
                        if (downloadDir.exists() || downloadDir.mkdirs()) {
                            // Splits only at the last dot that is followed by non-dot characters.
                            // "archive.tar.gz" gives base "archive.tar" and suffix ".gz"; "notes"
                            // gives base "notes" and no suffix.
                            val finalParse = Regex("\\.(?=[^\\.]+$)").split(filename.value, 0).toTypedArray()
                            val base = finalParse[0]
                            val suffix = if (finalParse.size > 1) "." + finalParse[1] else ""
                            var copy = -1

                            // Change the name suffix until we have a file that doesn't exist.
                            while (File(downloadDir, filename.value).exists()) {
                                // `copy` starts at -1 and counts down, so a clash on "photo.jpg"
                                // tries "photo-1.jpg", then "photo-2.jpg", and so on.
                                filename.value = base + copy + suffix
                                copy--
                            }
                            val path = File(downloadDir, filename.value)
                            FileReceiveThread(fileTransferInfo, path, context.contentResolver, filename, "FileTransfer: " + filename.value,
                                    context, itemId).start()
                        } else {
                            FileTransferCache.log.error("Failed to create directory for inbound file for item $itemId")
                        }
                    } else {
                        FileTransferCache.log.warn("Lost inbound file transfer request for item $itemId")
                    }
                    // Success is reported whether the download started, the directory failed or
                    // the request was missing from the cache.
                    result = ResultCode.SUCCESS
                }
            }
        } else if (reportErrors) {
            val toaster = Toaster(processor.context)
            // The toast text is looked up from the failing result's code. The failure is still
            // reported by the final line.
            toaster.showToastById(StringResources.errorMessageId(result.code))
        }
        // Reports once for every action whose branch did not hand reporting to a callback.
        if (!statusCallbackCalled) processor.notifyReceiver(intent, action, result)
    }
}
