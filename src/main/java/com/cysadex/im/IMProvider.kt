/*
 * Exposes the app's messaging database through a content provider. Each incoming URI is matched
 * against the ContentUriType entries registered in the companion's init block, and the matched
 * ordinal picks both the table (getTableName) and a WHERE clause built from the path segments
 * (buildSelection). query, update and delete join that clause with the caller's selection before
 * passing it to the DatabaseContentProvider base class or the helper's database. insert always
 * broadcasts change notifications, and update and delete do so only when something changed.
 * Attachments are files under the app's files directory, named by the attachment URI's first and
 * last path segments; openFile serves them after a canonical-path check, and the companion helpers
 * copy outside content into a new attachment row and file.
 */
package com.cysadex.im

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import max.Closer
import max.CommonUtils
import max.ContentUriType
import max.ConversationUris
import max.DatabaseContentProvider
import max.DatabaseHelper
import max.ImDatabaseHelper
import max.ImSessionManager
import max.AttachmentMediaType
import max.MimeTypeOverrides
import max.GroupChatManager
import max.TaggedLogger

class IMProvider : DatabaseContentProvider() {

    companion object {

        /**
         * Authority shared by BASE_URI, every buildContentUri result and each uriMatcher pattern,
         * so changing it changes all of them together.
         */
        const val PROVIDER_NAME = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im"

        private val log = TaggedLogger(IMProvider::class.java)

        // Content URIs
        @JvmField val BASE_URI: Uri = Uri.Builder().scheme("content").authority(PROVIDER_NAME).build()
        @JvmField val IM_URI = buildContentUri("/im")
        @JvmField val CONVERSATION_URI = buildContentUri("/conversation")
        @JvmField val CHAT_URI = buildContentUri("/chat")
        @JvmField val ROSTER_URI = buildContentUri("/roster")
        @JvmField val IM_SMPP_URI = buildContentUri("/imsmpp")
        @JvmField val IM_FRAGMENT_URI = buildContentUri("/imfragment")
        /**
         * The first path segment of this URI, attachment, doubles as the folder name under
         * filesDir that getAttachmentDir, getAttachmentPath and openFile use for attachment files.
         */
        @JvmField val ATTACHMENT_URI = buildContentUri("/attachment")
        /**
         * Its string form starts with ATTACHMENT_URI's string form, so a prefix test against
         * ATTACHMENT_URI alone also accepts these URIs.
         */
        @JvmField val ATTACHMENT_FOR_IM_URI = buildContentUri("/attachment/im")
        @JvmField val UNACKED_ITEM_COUNT_VIEW_URI = buildContentUri("/unackeditemcountview")
        @JvmField val LATEST_ITEM_VIEW_URI = buildContentUri("/latestitemview")
        @JvmField val GROUP_CHAT_URI = buildContentUri("/groupchat")
        @JvmField val PARTICIPANTS_URI = buildContentUri("/participants")
        @JvmField val PARTICIPANTS_VIEW_URI = buildContentUri("/participantsview")
        @JvmField val CONVERSATION_VIEW_URI = buildContentUri("/conversationview")
        @JvmField val GROUP_CHAT_ITEMS_URI = buildContentUri("/groupchatitems")
        @JvmField val GROUP_CONTACTS_URI = buildContentUri("/groupcontacts")
        @JvmField val GROUP_CONTACT_MEMBERS_URI = buildContentUri("/groupcontactmembers")
        @JvmField val GROUP_CONTACT_MEMBERS_BY_JID_URI = buildContentUri("/groupcontactmembersbyjid")

        /**
         * The path is given with a leading slash, so pathSegments on the result yields just the
         * names, for example ["attachment"] for "/attachment".
         */
        private fun buildContentUri(path: String): Uri {
            return Uri.Builder().scheme("content").authority(PROVIDER_NAME).path(path).build()
        }

        /**
         * Match codes are ContentUriType ordinals, so every caller turns a positive match straight
         * into ContentUriType.values()[match].
         */
        private val uriMatcher: UriMatcher

        /**
         * Stores the given id as item_id of a newly inserted attachment row, after deleting the
         * record that id addresses, and copies the bytes at contentUri into that row's URI. The
         * MIME type is taken from the first source that yields one: the resolver's getType, a
         * mime_type column, the file extension, and finally application/octet-stream.
         */
        fun fillAttachmentFile(context: Context, cr: ContentResolver, contentUri: Uri, attachmentId: Long) {
            //Retrieve the mime type
            val contentResolver = context.contentResolver
            var mimeType: String? = contentResolver.getType(contentUri)
            if (mimeType == null) {
                //no MIME type returned from content resolver - try and query the mime type column
                var cursor: Cursor? = null
                try {
                    // Only the first row's first column is read; a missing column or a failing
                    // query is logged and the lookup moves on to the extension step.
                    cursor = contentResolver.query(contentUri,
                            arrayOf("mime_type"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        mimeType = cursor.getString(0)
                    }
                } catch (exception: Exception) {
                    AttachmentMediaType.LOG.warn("Failed to get MIME type " + exception)
                } finally {
                    Closer.closeQuietly(cursor)
                }
            }
            if (mimeType == null) {
                // Fall back to the file extension
                val fileName = contentUri.toString()
                // Example: for a URI ending in photo.JPG the extension becomes jpg, which resolves
                // to image/jpeg unless MimeTypeOverrides maps jpg to something else first.
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName).toLowerCase(Locale.US)
                var mime = MimeTypeOverrides.overrides[fileExtension]
                if (mime == null) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                }
                mimeType = mime
            }
            if (mimeType == null) {
                // We still don't have a mime type.  Use "don't know" mime type
                mimeType = "application/octet-stream"
            }
            // The display name is read from the source before the old record is removed, and the
            // size is measured from the source as well.
            val externalFileName = getDisplayFileName(cr, contentUri)
            deleteAttachmentRecord(cr, attachmentId)
            val cv = ContentValues(1)
            cv.put("item_id", attachmentId)

            val attachmentSize = ImSessionManager.sizeOfAttachment(context, contentUri)

            cv.put("external_filename", externalFileName)
            cv.put("mime_type", mimeType)
            cv.put("file_size", attachmentSize)
            val attachmentUri = cr.insert(ATTACHMENT_URI, cv)
            CommonUtils.logConcatTwo("Storing attachment with type: ", mimeType, log)

            try {
                // A failed copy is only logged, so the new row stays in place even if its file is
                // empty or partly written.
                cr.openOutputStream(attachmentUri!!, "w").use { out -> cr.openInputStream(contentUri).use { `in` -> ConversationUris.instance.copy(`in`!!, out!!) } }
            } catch (ioe: IOException) {
                log.errorWithStack("fillAttachmentFile failed to copy file", ioe)
            }

        }

        /**
         * With an empty appended path the segments are still ["attachment"], giving
         * filesDir/attachment; unlike getAttachmentPath this does not create the folder.
         */
        fun getAttachmentDir(context: Context): File {
            // The first path segment of the attachment URI names the attachments folder
            val uri = Uri.withAppendedPath(ATTACHMENT_URI, "")
            return File(context.filesDir, uri.pathSegments[0])
        }

        /**
         * Only the first and last path segments are used, so both .../attachment/42 and
         * .../attachment/im/42 map to filesDir/attachment/42. The folder is created as a side
         * effect even for read-only lookups, and the result is null when no context is given.
         */
        fun getAttachmentPath(context: Context?, attachmentListUri: Uri): String? {
            var filePath: String? = null
            if (context != null) {
                // The first segment names the folder and the last segment the file
                val pathSegments = attachmentListUri.pathSegments
                val dir = File(context.filesDir, pathSegments[0])
                dir.mkdirs()
                val fileName = pathSegments[pathSegments.size - 1]
                filePath = File(dir, fileName).absolutePath
            }
            return filePath
        }

        /**
         * Removes, through the resolver, whatever row ConversationUris.buildUri addresses for this
         * id; fillAttachmentFile calls it so the fresh insert replaces any earlier record.
         */
        fun deleteAttachmentRecord(cr: ContentResolver, attachmentId: Long) {
            val attachmentDelete = ConversationUris.buildUri(attachmentId)
            cr.delete(attachmentDelete!!, null, null)
        }

        /**
         * Works out a bare file name for a source URI. For content URIs it first queries the _data
         * column with all columns projected. For this provider's attachment URIs it instead
         * queries external_filename with a projection of only that column, so the DISPLAY_NAME
         * fallback then finds no such column.
         */
        fun getDisplayFileName(cr: ContentResolver,
                               sourceUri: Uri): String {
            var fileName: String? = null
            if (sourceUri.scheme == ContentResolver.SCHEME_CONTENT) {
                var column = "_data"
                var projection: Array<String>? = null
                if (sourceUri.toString().startsWith(ATTACHMENT_FOR_IM_URI.toString()) ||
                        sourceUri.toString().startsWith(ATTACHMENT_URI.toString())) {
                    column = "external_filename"
                    projection = arrayOf("external_filename")
                }
                fileName = queryColumnString(cr, sourceUri, projection, column)
                if (fileName == null) {
                    fileName = queryColumnString(cr, sourceUri, projection,
                            OpenableColumns.DISPLAY_NAME)
                }
            }
            // Non-content schemes, such as file URIs, always reach this step; for example, a URI
            // whose path ends in /docs/report.pdf yields report.pdf.
            if (fileName == null) {
                fileName = sourceUri.lastPathSegment
                CommonUtils.logConcatTwo("Filename from last path segment: ", fileName, log)
            }

            val fileName1 = fileName!!

            //Take off leading path
            fileName = fileName1.substring(fileName1.lastIndexOf('/') + 1)
            CommonUtils.logConcatTwo("Return filename: ", fileName, log)
            return fileName
        }

        /**
         * Returns the last path component of the named column's value in the first row. It returns
         * null when the column is absent, the cursor is empty, the value is null or the query
         * throws. The use block closes the cursor on the early return too.
         */
        private fun queryColumnString(cr: ContentResolver, uri: Uri,
                                      projection: Array<String>?, columnName: String): String? {
            var result: String? = null
            try {
                cr.query(uri, projection, null, null, null).use { cursor ->
                    if (cursor != null) {
                        val columnIndex = cursor.getColumnIndex(columnName)
                        if (columnIndex != -1) {
                            if (cursor.moveToFirst()) {
                                val str = cursor.getString(columnIndex)
                                if (str == null) {
                                    return null
                                }
                                result = File(str).name
                                log.info("Filename from " + columnName + ": " + result!!)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                log.warn("Problem querying uri " + e)
            }

            return result
        }

        /**
         * Every ContentUriType except ordinal 0 is registered with its ordinal as the code. A
         * match result of 0 therefore never occurs, and NO_MATCH is -1, so the callers' match > 0
         * test rejects both unmatched URIs and ordinal 0.
         */
        init {
            uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
            for (ut in ContentUriType.values()) {
                if (ut.ordinal > 0) {
                    uriMatcher.addURI(PROVIDER_NAME, ut.uriPath, ut.ordinal)
                }
            }
        }
    }

    /**
     * The helper is built while holding ImDatabaseHelper.lock, so its construction is serialised
     * with any other code that synchronises on that lock.
     */
    override fun createHelper(): DatabaseHelper {
        synchronized(ImDatabaseHelper.lock) {
            return ImDatabaseHelper(context!!)
        }
    }

    /**
     * Throws IllegalArgumentException for an unmatched URI or for a type without a table; delete
     * catches that exception, while the other callers let it propagate.
     */
    override fun getTableName(uri: Uri): String {
        var uriType: ContentUriType? = null
        val match = uriMatcher.match(uri)
        if (match > 0 && match < ContentUriType.values().size)
            uriType = ContentUriType.values()[match]

        return if (uriType != null && uriType.tableName != null) uriType.tableName else throw IllegalArgumentException("Uri not recognised " + uri)
    }

    /**
     * Quotes each comma-separated value on its own. For example, "5,9" appends " IN ('5','9')".
     */
    private fun appendInClause(b: StringBuilder, csvConversationIds: String?) {
        b.append(" IN (")
        var isFirst = true
        for (conversationId in TextUtils.split(csvConversationIds, ",")) {
            if (! isFirst) {
                b.append(",")
            }
            DatabaseUtils.appendEscapedSQLString(b, conversationId)
            isFirst = false
        }
        b.append(")")
    }

    /**
     * Returns null for an unmatched URI, and each caller handles that differently: delete and
     * update return 0, while query substitutes an empty selection. Values taken from the path are
     * escaped as SQL string literals, while the caller's selection is appended verbatim in its own
     * parentheses.
     */
    private fun buildSelection(match : Int, uri : Uri, selection: String?) : String? {
        val b = StringBuilder("(")
        val segments = uri.pathSegments
        var uriType: ContentUriType? = null
        if (match > 0 && match < ContentUriType.values().size)
            uriType = ContentUriType.values()[match]
        if (uriType == null) {
            return null
        }
        // Cases are keyed by the ContentUriType ordinal
        when (uriType.ordinal) {
            // These types filter on nothing beyond the caller's selection, so every row of the
            // table is in scope.
            0, 1, 4, 7, 8, 11, 14, 17, 20, 21, 22, 24, 29, 31, 32, 34, 36 -> b.append("1=1")
            // The last path segment is the remote JID to match.
            2, 12, 15 -> {
                b.append("remote_jid").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            3, 13, 16 -> {
                // The second-to-last segment is the JID and the last is the row id. For example,
                // the segments [..., "a@b", "7"] with no caller selection give "(remote_jid =
                // 'a@b') AND (_id = '7')".
                val pathSectionLast = segments[segments.size - 2]
                b.append("remote_jid").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, pathSectionLast)
                b.append(") AND (")
                b.append("_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            // The last segment can hold several conversation ids separated by commas.
            5 -> {
                b.append("conversation_id")
                appendInClause(b, uri.lastPathSegment)
            }
            // The second-to-last segment is the comma-separated conversation id list and the last
            // is the row id.
            6 -> {
                val pathSectionLast = segments[segments.size - 2]
                b.append("conversation_id")
                appendInClause(b, pathSectionLast)
                b.append(") AND (")
                b.append("_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            9 -> {
                b.append("_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            10 -> {
                b.append("user").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            18 -> {
                b.append("_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            19 -> {
                b.append("item_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            23 -> {
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            25 -> {
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            // The second-to-last segment is the group chat id and the last is the participant's
            // remote_bare_jid_id.
            26 -> {
                val pathSectionLast = segments[segments.size - 2]
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, pathSectionLast)
                b.append(") AND (")
                b.append("remote_bare_jid_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            27 -> {
                val pathSectionLast = segments[segments.size - 2]
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, pathSectionLast)
                b.append(") AND (")
                b.append("remote_bare_jid_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            28 -> {
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            30 -> {
                b.append("conversation_id")
                appendInClause(b, uri.lastPathSegment)
            }
            33 -> {
                b.append("group_chat_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            35 -> {
                b.append("_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            37 -> {
                b.append("group_contact_id").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
            38 -> {
                b.append("jid").append(" = ")
                DatabaseUtils.appendEscapedSQLString(b, uri.lastPathSegment)
            }
        }

        // The caller's selection keeps its ? placeholders; the matching selectionArgs are bound
        // later by whichever query, update or delete call receives this string.
        if (selection != null) {
            b.append(") AND (").append(selection).append(")")
        } else {
            b.append(")")
        }
        val ret = b.toString()
        return ret

    }

    /**
     * Deletes in two phases. First, dependent data goes: attachments of matched items, or the
     * files of matched attachment rows. Then the matched rows themselves are deleted, except that
     * some item rows are only blanked and flagged. If the first phase throws, no rows are touched.
     * helper.unlock() runs in the finally block whatever happens.
     */
    override fun delete(uri : Uri, selection : String?, selectionArgs : Array<String>?) : Int {
        val match = uriMatcher.match(uri)
        var uriType: ContentUriType? = null
        if (match > 0 && match < ContentUriType.values().size)
            uriType = ContentUriType.values()[match]
        var tableName = ""
        var ret = 0
        var delSubTypes = 0
        var delFiles = 0
        var delRows = 0
        var updateRows = 0
        // An unmatched URI returns 0 here, before any lookup or lock handling.
        val builtSelection = buildSelection(match, uri, selection)   ?: return 0
        try {
            var ok = true
            try {
                tableName = getTableName(uri)
                if (tableName.compareTo("ItemTable") == 0) {
                    delSubTypes = deleteSubItems(uri, builtSelection, selectionArgs)
                }
                else if (tableName.compareTo("AttachmentTable") == 0) {
                    // Attachment files are removed only for ATTACHMENT_FOR_IM URIs; other
                    // attachment URIs delete rows but leave their files on disk.
                    if (uriType == ContentUriType.ATTACHMENT_FOR_IM)
                        delFiles= deleteAttachmentFiles(uri, builtSelection, selectionArgs)
                }
            } catch (e: SQLiteException) {
                log.errorWithStack("Error accessing DB", e)
                ok = false
            } catch (e: IllegalArgumentException) {
                log.errorWithStack("Error using DB", e)
                ok = false
            }
            if (ok) {
                try {
                    var chatRoomUri : Boolean = false
                    // A URI is treated as a chatroom URI if any of its segments is a chatroom JID
                    // according to GroupChatManager.isChatroomJid; for such URIs, matching item
                    // rows are deleted outright.
                    for (pathSegment in uri.pathSegments) {
                        if (GroupChatManager.isChatroomJid(pathSegment)) {
                            chatRoomUri = true
                            break
                        }
                    }

                    val db = helper.writableDatabase
                    // For item table URIs without a chatroom segment, items of types 0 and 5 are only marked as deleted.
                    if (!chatRoomUri && tableName.compareTo("ItemTable") == 0) {
                        // delete the items other than types 0 and 5
                        delRows = db.delete(tableName, "(" + builtSelection + ") AND (type <> 0 AND type <> 5)", selectionArgs)

                        // mark the items of types 0 and 5 as deleted
                        var invitBuiltSelection = ""
                        // The deleted = 0 test keeps rows that are already flagged out of the
                        // update, so updateRows counts only newly marked rows.
                        invitBuiltSelection = "(" + builtSelection + ") AND ((type = 0 OR type = 5) AND deleted = 0)"
                        // create the ContentValues to pass to the update
                        val cv = ContentValues(2)
                        cv.put("deleted", 1)
                        cv.put("text", "")
                        updateRows = db.update(tableName, cv, invitBuiltSelection, selectionArgs)
                    } else {
                        // delete all matching rows
                        delRows = db.delete(tableName, builtSelection, selectionArgs)
                    }
                } catch (e: SQLiteException) {
                    log.errorWithStack("Error accessing DB", e)
                } catch (e: IllegalArgumentException) {
                    log.errorWithStack("Error using DB", e)
                }
            }
        } finally {
            helper.unlock()
        }
        if (delSubTypes > 0 || delFiles > 0 || delRows > 0 || updateRows > 0) {
            notifyChanges(uri)
            // Only the non-zero counts appear in the message. For example, two sub-items and three
            // rows give "Deleted 2 subitems 3 items for <uri>".
            log.info(StringBuilder().append("Deleted ").apply { if (delSubTypes> 0) append("$delSubTypes subitems ").toString() }.apply { if (delFiles > 0) append("$delFiles files ").toString()}.apply { if (delRows > 0) append("$delRows items ").toString() }.apply { if (updateRows > 0) append("$updateRows marked items ").toString() }.append("for $uri").toString())
        }
        // The result counts only hard-deleted rows; marked rows, sub-items and files are left out
        // even though they trigger the notification.
        ret = delRows
        return ret
    }

    /**
     * Each matched attachment _id maps to ATTACHMENT_URI/<id>, and so to the file
     * filesDir/attachment/<id>. The counter rises for each row whether or not a file existed,
     * because the result of File.delete is ignored.
     */
    private fun deleteAttachmentFiles(uri: Uri, selection: String, selectionArgs: Array<String>?) : Int {
        var files = 0
        val db = helper.readableDatabase
        try {
            val cursor = db.query(
                    getTableName(uri), arrayOf("_id"), selection, selectionArgs, null, null, null) ?: return 0
            while (cursor.moveToNext()) {
                val attachmentId = cursor.getLong(0)

                val attachmentListUri = ContentUris.withAppendedId(ATTACHMENT_URI, attachmentId)
                val sdfile = File(
                        getAttachmentPath(context, attachmentListUri)!!)
                sdfile.delete()
                files++
            }
            cursor.close()
        } catch (e: SQLiteException) {
            log.errorWithStack("Error accessing DB", e)
        } catch (e: IllegalArgumentException) {
            log.errorWithStack("Error using DB", e)
        } finally {
            helper.unlock()
        }
        return files
    }

    /**
     * For each matched item id, issues a resolver delete on the URI that ConversationUris.buildUri
     * returns for it. The result counts the item rows visited, not the rows that those nested
     * deletes removed.
     */
    private fun deleteSubItems(uri: Uri, selection: String, selectionArgs: Array<String>?): Int {
        var items = 0
        try {
            val cursor = helper.readableDatabase.query(
                    getTableName(uri), arrayOf("_id"), selection, selectionArgs, null, null, null) ?: return 0
            val contentResolver = context!!.contentResolver
            while (cursor.moveToNext()) {
                val attachmentListUri = ConversationUris.buildUri(cursor.getLong(0))

                contentResolver.delete(attachmentListUri!!, null, null)
                items++
            }
            cursor.close()
        } catch (e: SQLiteException) {
            log.errorWithStack("Error accessing DB", e)
        } catch (e: IllegalArgumentException) {
            log.errorWithStack("Error using DB", e)
        } finally {
            helper.unlock()
        }

        return items
    }


    /**
     * For ATTACHMENT_ID URIs, the type comes from the stored row. The URI carries this provider's
     * authority, so the resolver query re-enters this provider's query, and the first row's
     * mime_type is used. Other matched URIs return the static type of their ContentUriType, and
     * unmatched URIs return null.
     */
    override fun getType(uri : Uri): String? {
        val match = uriMatcher.match(uri)
        var uriType: ContentUriType? = null
        if (match > 0 && match < ContentUriType.values().size)
            uriType = ContentUriType.values()[match]
        var ret: String? = null
        if (uriType != null && uriType == ContentUriType.ATTACHMENT_ID) {
            // The mime type is from the attachment
            var cursor: Cursor? = null
            //Get the attachment mime type
            cursor = context!!.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val attachmentId = cursor.getInt(cursor.getColumnIndex("_id")).toLong()
                val itemId = cursor.getInt(cursor.getColumnIndex("item_id")).toLong()
                val filename = cursor.getString(cursor.getColumnIndex("external_filename"))
                ret = cursor.getString(cursor.getColumnIndex("mime_type"))
                log.info("getType $uri attachment $attachmentId im $itemId filename $filename type $ret")
                // Only the first record supplies the type; extra records are just logged.
                if (cursor.count > 1) {
                    log.info(StringBuilder().append("getType - there are ").append(cursor.count).append(" records for uri ").append(uri).toString())
                }
            }
            Closer.closeQuietly(cursor)
        } else if (uriType != null)
            ret = uriType!!.mimeType

        CommonUtils.logConcatTwo("Type is ", ret, log)
        return ret
    }

    /**
     * Observers of the changed URI are notified first, followed by observers of the three URIs
     * below.
     */
    private fun notifyChanges(updateUri : Uri) {
        val cr = context!!.contentResolver
        cr.notifyChange(updateUri, null)

        // Also notify the chat, participants view and conversation view URIs.
        cr.notifyChange(CHAT_URI, null)
        cr.notifyChange(PARTICIPANTS_VIEW_URI, null)
        cr.notifyChange(CONVERSATION_VIEW_URI, null)
    }

    override fun insert(uri : Uri, values : ContentValues?) : Uri? {

        // Notification is sent whatever the base insert returns, including null.
        val ret = super.insert(uri, values)
        notifyChanges(uri)
        return ret
    }

    /**
     * Maps the first and last path segments to a file, for example .../attachment/42 to
     * filesDir/attachment/42. It refuses paths outside that folder, then turns the mode string
     * into ParcelFileDescriptor flags. Example: "w" gives write plus truncate, "rw" gives
     * MODE_READ_WRITE with no truncate, and "r" gives read only.
     */
    @Throws(FileNotFoundException::class)
    override fun openFile(uri : Uri, mode: String) : ParcelFileDescriptor? {
        val filePath = getAttachmentPath(context, uri)
        val file = File(filePath!!)
        if (!isInFilesFolder(file, uri.pathSegments[0])) {
            throw FileNotFoundException("Invalid attachment path " + uri)
        }
        var modeV = 0
        if (mode.contains("w")) {
            modeV = ParcelFileDescriptor.MODE_WRITE_ONLY
            if (!mode.contains("r") && !mode.contains("+")) {
                // Plain write mode replaces the old content
                modeV = modeV or ParcelFileDescriptor.MODE_TRUNCATE
            }
            // A missing file is created only for write modes, so a read-only open of a missing
            // attachment fails inside ParcelFileDescriptor.open.
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    // Ignored; opening the file below reports the failure
                }
            }
        }
        if (mode.contains("r")) {
            modeV = modeV or ParcelFileDescriptor.MODE_READ_ONLY
        }
        if (mode.contains("+")) {
            modeV = modeV or ParcelFileDescriptor.MODE_APPEND
        }

        return ParcelFileDescriptor.open(file, modeV)
    }

    /**
     * Both paths are made canonical, which resolves ".", ".." and symbolic links. The check then
     * requires the file to sit directly in the folder and the folder to sit directly in filesDir.
     * For example, ["attachment", "42"] passes, while a first segment of "." fails because its
     * canonical form is filesDir itself.
     */
    private fun isInFilesFolder(file: File, folderName: String): Boolean {
        return try {
            val filesDir = context!!.filesDir.canonicalFile
            val dir = File(filesDir, folderName).canonicalFile
            dir.parentFile == filesDir && file.canonicalFile.parentFile == dir
        } catch (e: IOException) {
            false
        }
    }

    /**
     * The generated clause replaces the raw selection before the base update. An unmatched URI
     * returns 0 without touching the database, and notification happens only when at least one row
     * changed.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) : Int {
        val modifiedSelection = buildSelection(uriMatcher.match(uri), uri, selection) ?: return 0
        val retValue = super.update(uri, values, modifiedSelection, selectionArgs)
        if (retValue > 0) {
            notifyChanges(uri)
        }
        return retValue
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        var selection = selection
        val match = uriMatcher.match(uri)
        // An unmatched URI still reaches the base query, with an empty selection in place of the
        // caller's.
        selection = buildSelection(match, uri, selection)
        if (selection == null) {
            selection = ""
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder)
    }

}
