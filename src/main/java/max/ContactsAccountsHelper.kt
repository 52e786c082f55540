package max

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.provider.ContactsContract

/**
 * Which device accounts' contacts are shown, as chosen in the contacts settings: accounts in the
 * NUL-separated "HideContactsAccounts" list are hidden, and contacts with no account follow the
 * "DisplayContactsWithoutAccount" flag.
 */
class ContactsAccountsHelper(private val context: Context) {
    companion object {
        @JvmField
        val LOG = TaggedLogger(ContactsAccountsHelper::class.java)
        private const val HIDDEN_ACCOUNTS = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HideContactsAccounts"
        private const val WITHOUT_ACCOUNT = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DisplayContactsWithoutAccount"
    }

    val accountManager: AccountManager = AccountManager.get(context)

    fun getAccountKey(account: Account): String = account.type + "/" + account.name

    /** Whether contacts that belong to no account are shown. */
    fun isSyncEnabled(): Boolean = AccountTypes.getBoolean(WITHOUT_ACCOUNT, true)

    fun isAccountExcluded(account: Account): Boolean =
        TextUtil.containsEntry(getAccountKey(account), AccountTypes.getString(HIDDEN_ACCOUNTS, "") ?: "")

    fun isAccountAllowed(account: Account): Boolean = !isAccountExcluded(account)

    /** Whether any contacts are hidden: the accounts listed are those of the device's contacts (AccountsLoader). */
    fun hasForbiddenAccounts(): Boolean =
        !isSyncEnabled() || !AccountTypes.getString(HIDDEN_ACCOUNTS, "").isNullOrEmpty()

    /**
     * Comma-separated ids of the contacts that may be shown: those with a raw contact in an account
     * that is not hidden, or in no account while such contacts are shown. Used as an "IN (...)"
     * filter.
     */
    fun forbiddenAccountIds(): String {
        val ids = LinkedHashSet<Long>()
        val showWithoutAccount = isSyncEnabled()
        context.contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.RawContacts.ACCOUNT_NAME),
            ContactsContract.RawContacts.DELETED + " = 0", null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val type = cursor.getString(1)
                val name = cursor.getString(2)
                val allowed = if (type == null || name == null) showWithoutAccount
                    else isAccountAllowed(Account(name, type))
                if (allowed) ids.add(cursor.getLong(0))
            }
        }
        return ids.joinToString(",")
    }
}
