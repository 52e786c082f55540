/*
 * Maps each content-provider URI path pattern to the MIME type reported for it and the table or
 * view that backs it. Entries come in families: a bare collection path, the same path with a '*'
 * segment, and sometimes a further '#' segment, usually all on one table. The MIME types follow
 * Android's cursor convention, where vnd.android.cursor.dir marks a many-row result and
 * vnd.android.cursor.item a single row. Several entries share a MIME type and table, so neither
 * value alone identifies an entry.
 */
package max

enum class ContentUriType(val uriPath: String, val mimeType: String, val tableName: String) {
    /**
     * NONE is the only entry with no path pattern, MIME type or table.
     */
    NONE(  "", "",
            ""),
    /**
     * All six IM entries read ItemTable; the _FOR_CONVERSATION variants differ only in their
     * conversation path and the contacthistoryconversationitem MIME type.
     */
    IM(  "im", "vnd.android.cursor.dir/contacthistoryitem",
            "ItemTable"),
    IM_CONTACT(  "im/*",
            "vnd.android.cursor.dir/contacthistoryitem", "ItemTable"),
    /**
     * Its item MIME type marks a single-row result, unlike IM_CONTACT's dir type, though both use
     * ItemTable.
     */
    IM_CONTACT_ITEM(  "im/*/#",
            "vnd.android.cursor.item/contacthistoryitem",
            "ItemTable"),
    IM_FOR_CONVERSATION(  "conversation",
            "vnd.android.cursor.dir/contacthistoryconversationitem",
            "ItemTable"),
    IM_CONTACT_FOR_CONVERSATION(
            "conversation/*",
            "vnd.android.cursor.dir/contacthistoryconversationitem",
            "ItemTable"),
    IM_CONTACT_ITEM_FOR_CONVERSATION(
            "conversation/*/#",
            "vnd.android.cursor.item/contacthistoryconversationitem",
            "ItemTable"),
    /**
     * CHAT is the only entry backed by ConversationListView.
     */
    CHAT(  "chat",
            "vnd.android.cursor.dir/contacthistorychat",
            "ConversationListView"),
    ROSTER(  "roster",
            "vnd.android.cursor.dir/imroster",
            "Roster"),
    /**
     * ROSTER_ID and ROSTER_JID differ only in the wildcard of their second segment, '#' versus
     * '*'; both report the single-row item type on Roster.
     */
    ROSTER_ID(  "roster/#",
            "vnd.android.cursor.item/imroster",
            "Roster"),
    ROSTER_JID(  "roster/*",
            "vnd.android.cursor.item/imroster",
            "Roster"),
    /**
     * The SMPP entries repeat the IM path shapes under the imsmpp prefix but read ItemMapTable.
     */
    SMPP(  "imsmpp",
            "vnd.android.cursor.dir/im_smpp_map",
            "ItemMapTable"),
    SMPP_CONTACT(  "imsmpp/*",
            "vnd.android.cursor.dir/im_smpp_map",
            "ItemMapTable"),
    SMPP_CONTACT_ITEM(  "imsmpp/*/#",
            "vnd.android.cursor.item/im_smpp_map",
            "ItemMapTable"),
    /**
     * The FRAGMENT entries repeat the same three path shapes under imfragment and read
     * ItemFragmentTable.
     */
    FRAGMENT(  "imfragment",
            "vnd.android.cursor.dir/im_fragment_map",
            "ItemFragmentTable"),
    FRAGMENT_CONTACT(  "imfragment/*",
            "vnd.android.cursor.dir/im_fragment_map",
            "ItemFragmentTable"),
    FRAGMENT_CONTACT_ID(  "imfragment/*/#",
            "vnd.android.cursor.item/im_fragment_map",
            "ItemFragmentTable"),
    ATTACHMENT(  "attachment",
            "vnd.android.cursor.dir/attachment",
            "AttachmentTable"),
    ATTACHMENT_ID(  "attachment/#",
            "vnd.android.cursor.item/attachment",
            "AttachmentTable"),
    /**
     * ATTACHMENT_FOR_IM has a '#' segment yet reports the dir type, so it yields a set of
     * attachment rows, while ATTACHMENT_ID reports the item type.
     */
    ATTACHMENT_FOR_IM(  "attachment/im/#",
            "vnd.android.cursor.dir/attachment",
            "AttachmentTable"),
    /**
     * The two entries below read UnackedItemCount and LatestItemView and each has only a
     * collection path.
     */
    UNACKED_ITEM_COUNT_VIEW_ALL(  "unackeditemcountview",
            "vnd.android.cursor.dir/unackeditemcountview",
            "UnackedItemCount"),
    LATEST_ITEM_VIEW_ALL(  "latestitemview",
            "vnd.android.cursor.dir/latestitemview",
            "LatestItemView"),


    /**
     * GROUP_CHAT and GROUP_CHAT_JID both report the dir type on GroupChatTable, so the '*' segment
     * does not change the MIME type.
     */
    GROUP_CHAT(                "groupchat",
            "vnd.android.cursor.dir/groupchat",
            "GroupChatTable"),
    GROUP_CHAT_JID(            "groupchat/*",
            "vnd.android.cursor.dir/groupchat",
            "GroupChatTable"),

    /**
     * Participant paths go from all participants, to one '*' segment, to two '*' segments, and
     * only the two-segment form reports the item type.
     */
    GROUP_CHAT_ALL_PARTICIPANTS(
            "participants",
            "vnd.android.cursor.dir/participants",
            "ParticipantsTable"),
    GROUP_CHAT_PARTICIPANTS(        "participants/*",
            "vnd.android.cursor.dir/participants",
            "ParticipantsTable"),
    GROUP_CHAT_PARTICIPANT_JID(     "participants/*/*",
            "vnd.android.cursor.item/participants",
            "ParticipantsTable"),

    /**
     * All three participantsview entries report the dir type on ParticipantsView, including this
     * two-segment path.
     */
    GROUP_CHAT_PARTICIPANTS_VIEW_ONE_PARTICIPANT(
            "participantsview/*/*",
            "vnd.android.cursor.dir/participantsview",
            "ParticipantsView"),

    GROUP_CHAT_PARTICIPANTS_VIEW(
            "participantsview/*",
            "vnd.android.cursor.dir/participantsview",
            "ParticipantsView"),

    GROUP_CHAT_PARTICIPANTS_VIEW_ALL(
            "participantsview",
            "vnd.android.cursor.dir/participantsview",
            "ParticipantsView"),

    GROUP_CHAT_CONVERSATION_VIEW(
            "conversationview/*",
            "vnd.android.cursor.dir/conversationview",
            "ConversationView"),

    GROUP_CHAT_CONVERSATION_VIEW_ALL(
            "conversationview",
            "vnd.android.cursor.dir/conversationview",
            "ConversationView"),

    /**
     * groupchatitems with or without a '*' segment reads GroupItemTable as a collection.
     */
    GROUP_CHAT_ALL_ITEMS(      "groupchatitems",
            "vnd.android.cursor.dir/groupchatitems",
            "GroupItemTable"),
    GROUP_CHAT_ITEMS(          "groupchatitems/*",
            "vnd.android.cursor.dir/groupchatitems",
            "GroupItemTable"),


    /**
     * GROUP_CONTACTS_BY_ID keeps the dir type despite its '*' segment, like the other
     * group-contact entries.
     */
    GROUP_CONTACTS_ALL(            "groupcontacts",
            "vnd.android.cursor.dir/groupcontacts",
            "GroupContactTable"),
    GROUP_CONTACTS_BY_ID(          "groupcontacts/*",
            "vnd.android.cursor.dir/groupcontacts",
            "GroupContactTable"),

    GROUP_CONTACT_MEMBERS(         "groupcontactmembers",
            "vnd.android.cursor.dir/groupcontactmembers",
            "GroupContactMemberTable"),
    GROUP_CONTACT_MEMBERS_BY_ID(   "groupcontactmembers/*",
            "vnd.android.cursor.dir/groupcontactmembers",
            "GroupContactMemberTable"),
    /**
     * The by-jid lookup uses its own groupcontactmembersbyjid prefix instead of a second segment
     * under groupcontactmembers, with the same table and MIME type.
     */
    GROUP_CONTACT_MEMBERS_BY_JID(  "groupcontactmembersbyjid/*",
            "vnd.android.cursor.dir/groupcontactmembers",
            "GroupContactMemberTable");

    companion object {
    }
}
