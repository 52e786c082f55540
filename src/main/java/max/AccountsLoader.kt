package max

import android.accounts.Account
import android.content.Context
import android.provider.ContactsContract
import androidx.loader.content.AsyncTaskLoader
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Loads the accounts that hold contacts on the device. Contacts in no account are represented by
 * one account named "contacts without an account" whose type is this app's package name.
 */
class AccountsLoader(context: Context) : AsyncTaskLoader<ArrayList<Account>>(context) {

    override fun onStartLoading() {
        forceLoad()
    }

    override fun loadInBackground(): ArrayList<Account> {
        val accounts = LinkedHashSet<Account>()
        context.contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME),
            ContactsContract.RawContacts.DELETED + " = 0", null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val type = cursor.getString(0)
                val name = cursor.getString(1)
                accounts.add(
                    if (type == null || name == null)
                        Account(context.getString(R.string.contacts_without_an_account), context.packageName)
                    else Account(name, type)
                )
            }
        }
        return ArrayList(accounts)
    }
}
