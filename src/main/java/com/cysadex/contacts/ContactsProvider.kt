package com.cysadex.contacts

import android.net.Uri
import max.ContactsDatabaseHelper
import max.DatabaseContentProvider
import max.DatabaseHelper

/**
 * The contacts content provider which is connected to the background contacts table.
 */
class ContactsProvider: DatabaseContentProvider() {
    companion object {
        /**
         * The URI to use to access the database.
         */
        val contentUri: Uri = Uri.Builder().scheme("content").authority(
                "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.contacts").path("/bgcontacts").build()
    }

    public override fun createHelper(): DatabaseHelper {
        return ContactsDatabaseHelper(context!!)
    }

    /**
     * The same directory MIME type is returned for every URI, because this provider serves only
     * the background contacts table.
     */
    override fun getType(uri: Uri): String? {
        return "vnd.android.cursor.dir/bgcontacts"
    }

    /**
     * Every URI maps to this one table, whatever its path.
     */
    public override fun getTableName(uri: Uri): String? {
        return "BGContactsTable"
    }
}
