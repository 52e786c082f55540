package com.cysadex.im.frontend

import android.net.Uri
import android.os.Bundle

import com.cysadex.im.IMProvider

import max.ChatRecipientsFragment
import max.ChooseContactsActivity
import max.ConversationUris
import max.GroupChatManager
import max.ImRecipient
import max.ParticipantRow

// Activity which lets the user pick participants to add to a chat. It uses
// ChooseContactsActivity.
class IMAddParticipantsActivity : ChooseContactsActivity() {
    public override fun onCreate(
            savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = Bundle()
        val fragment = ChatRecipientsFragment()

        val isMeeting = intent.getBooleanExtra("is meeting", false)
        val multiselectPhoneOnly =
                intent.getBooleanExtra("with numbers only", false)

        // The caller should either give us a list of participants or a conversation ID from
        // which we can retrieve the list ourselves
        var recipients = intent
                .getParcelableArrayListExtra<ImRecipient>("recipients")

        // Without a recipient list in the intent, the list is derived from the conversation ID,
        // which is also forwarded to the fragment.
        if (recipients == null) {
            val jid = intent.getStringExtra("conversation id")
            args.putString("conversation id", jid)
            if (GroupChatManager.isChatroomJid(jid)) {
                // This is a group JID, so read the list of participants
                recipients = ConversationUris.recipientsForConversation(
                        this, jid, true)
            } else {
                // Otherwise look up the other party of the one to one chat
                val others = ArrayList<ImRecipient>()
                // Only the first roster row for the JID is used; column 1 is read as the nickname
                // and column 2 as the JID.
                val cursor = contentResolver.query(
                        Uri.withAppendedPath(IMProvider.ROSTER_URI, jid),
                        ParticipantRow.projection, null, null, null)
                // use closes the cursor; a null or empty cursor leaves the list empty.
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        // The JID from the roster row, not the conversation ID, becomes the
                        // recipient's address.
                        val jid = cursor.getString(2)
                        val nickname = cursor.getString(1)
                        val participant = ParticipantRow.create(jid, nickname)
                        others.add(ImRecipient.fromJid((participant)!!.participantName, jid))
                    }
                }
                recipients = others
            }
        }
        args.putParcelableArrayList("recipients", recipients)
        args.putBoolean("is meeting", isMeeting)
        args.putBoolean("with numbers only", multiselectPhoneOnly)
        fragment.arguments = args
        listFragment = supportFragmentManager.findFragmentById(android.R.id.content) ?: fragment

        // Show the list fragment.
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is added to the content root and kept in listFragment for the base class.
        if (savedInstanceState == null) transaction.add(android.R.id.content, listFragment!!, null)
        transaction.commit()
    }
}
