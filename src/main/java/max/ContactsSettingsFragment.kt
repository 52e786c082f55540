/*
 * A settings screen that lists the device's accounts with a checkbox each for including their
 * contacts, plus an "only show contacts with numbers" toggle. onCreate resolves
 * ContactsAccountsHelper for the activity, gets the AccountManager and starts loader 0, which
 * onCreateLoader serves with an AccountsLoader. onLoadFinished sorts the accounts, builds one
 * TextAndCheckboxView row per account and swaps the spinner for the content. It dereferences
 * contentView, so onCreateView must have run first. The numbers toggle is set up in
 * onServiceConnected, only when both appService and contentView exist, from the service's
 * mailboxValues.
 */
package max

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.cysadex.common.frontend.TextAndCheckboxView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import max.TextLinkUtils.dpToPx
import max.TextLinkUtils.drawableToBitmap

class ContactsSettingsFragment : BaseServiceFragment(), LoaderManager.LoaderCallbacks<ArrayList<Account>> {
    companion object {
        @JvmField val LOG = TaggedLogger(ContactsSettingsFragment::class.java)
    }

    /**
     * This is assigned in onCreate before the loader starts, and it is read when each row's
     * checked state is decided.
     */
    lateinit var contactsAccountsHelper: ContactsAccountsHelper
    private lateinit var accountManager: AccountManager

    private var contentView: View? = null
    private var accountsList: ArrayList<Account>? = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        contactsAccountsHelper = get<ContactsAccountsHelper> { parametersOf(parentActivity) }
        accountManager = AccountManager.get(parentActivity)

        // The loader uses id 0 and no arguments, and onCreateLoader ignores both.
        loaderManager.initLoader(0, null, this)
    }

    // accounts loader callbacks section
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Account>> {
        LOG.info("onCreateLoader $id")
        return AccountsLoader(parentActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        contentView = inflater.inflate(R.layout.contacts_settings, container, false)
        return contentView
    }

    override fun onLoadFinished(loader: Loader<ArrayList<Account>>, accountsList: ArrayList<Account>) {
        LOG.info("onLoadFinished ${loader.id} size ${accountsList.size}")
        // The delivered list is copied, so the sort below reorders this fragment's copy and not
        // the loader's list.
        this.accountsList = ArrayList(accountsList)

        val spinner = contentView!!.findViewById<View>(R.id.contacts_settings_spinner)
        val content = contentView!!.findViewById<View>(R.id.contacts_settings_content)
        if (this.accountsList == null) {
            LOG.info("No accounts loaded - show loading spinner")
            spinner.visibility = View.VISIBLE
            content.visibility = View.GONE
        } else {
            LOG.info("Account loaded - show content")
            this.accountsList!!.sortWith(AccountComparator())
            val accountsListView = contentView!!.findViewById<LinearLayout>(R.id.accounts_list)
            // Existing rows are cleared so that a repeated load replaces the list instead of
            // appending duplicates.
            accountsListView.removeAllViews()

            this.accountsList!!.forEach { account: Account ->
                val parentActivity = parentActivity

                val accountLabel = getAccountLabel(account, accountManager)
                var subLabel = account.name
                // When this boolean flag from AccountTypes is set, accounts of this app's own type
                // hide their sub-label unless the account name is a valid email address.
                if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService", false)) {
                    if (account.type == AccountTypes.ACCOUNT_TYPE) {
                        if (!EmailValidator.isValidEmail(subLabel)) {
                            subLabel = ""
                        }
                    }
                }

                // The icon is chosen in order: the app launcher icon for this app's account type,
                // then the icon of the authenticator whose type matches, and finally the generic
                // account_other drawable if neither yields a bitmap.
                var icon: Drawable? = null
                if (account.type == AccountTypes.ACCOUNT_TYPE) {
                    icon = requireContext().getDrawable(R.mipmap.ic_launcher)
                }
                if (icon == null) {
                    for (authenticator in accountManager.authenticatorTypes) {
                        if (authenticator.type == account.type) {
                            icon = parentActivity.packageManager.getDrawable(authenticator.packageName, authenticator.iconId, null)
                            break
                        }
                    }
                }

                val iconSize = dpToPx(context, 40)
                val iconBitmap = drawableToBitmap(icon) ?: drawableToBitmap(requireContext().getDrawable(R.drawable.account_other))

                val drawTarget = this.resources
                // Every icon is scaled to the same 40 dp square so that the rows line up.
                val drawTargetScaled = Bitmap.createScaledBitmap(iconBitmap!!, iconSize, iconSize, true)
                val modifiedIcon = BitmapDrawable(drawTarget, drawTargetScaled)

                val showNumbersKey = false
                val toggleView = TextAndCheckboxView(parentActivity, accountLabel, subLabel, modifiedIcon, showNumbersKey)

                // The local contacts account follows the helper's overall sync flag. Any other
                // account is checked unless the helper lists it as excluded.
                val isAccountContactsSyncEnabled = if (isLocalContactsAccount(account)) {
                    contactsAccountsHelper.isSyncEnabled()
                } else {
                    !contactsAccountsHelper.isAccountExcluded(account)
                }
                toggleView.setChecked(isAccountContactsSyncEnabled)
                toggleView.setOnClickListener(AccountContactsToggleListener(this, account))
                accountsListView.addView(toggleView)
            }
            spinner!!.visibility = View.GONE
            content!!.visibility = View.VISIBLE
        }
    }

    /**
     * Sorts accounts whose label equals this package name first and local contacts accounts last.
     * All others are ordered by label, ignoring case: "exchange" against "Google" compares
     * "exchange" < "google", so exchange comes first. The checks run in order, so account1
     * matching the package name wins before account2 is examined.
     */
    inner class AccountComparator : Comparator<Account> {
        override fun compare(account1: Account, account2: Account): Int {
            val thisLabel = getAccountLabel(account1, accountManager)
            val theOtherLabel = getAccountLabel(account2, accountManager)
            val ThisPhone = parentActivity.packageName == thisLabel

            return when {
                // always place this app's accounts on top
                ThisPhone -> -1
                parentActivity.packageName == theOtherLabel -> 1
                // always place local accounts on bottom
                isLocalContactsAccount(account1) -> 1
                isLocalContactsAccount(account2) -> -1
                else -> thisLabel.compareTo(theOtherLabel, ignoreCase = true)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<ArrayList<Account>>) {
        LOG.info("onLoaderReset ${loader.id}")
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)

        // Both the service and the inflated view must exist, because this callback can arrive
        // before or after onCreateView.
        appService?.let { connectedService ->
            contentView?.let {
                LOG.info("Initialize the only show contacts with numbers setting")
                val settingsView = contentView!!.findViewById<View>(R.id.only_show_contacts_with_numbers) as TextAndCheckboxView
                // False is passed as the default for when the mailbox values hold no such setting.
                val onlyShowContactsWithNumbers = ContactValuesReader.getBoolean(connectedService.mailboxValues!!,
                                                                                 "only_show_contacts_with_numbers",
                                                                                 false)

                settingsView.setChecked(onlyShowContactsWithNumbers)
                settingsView.visibility = View.VISIBLE

                // The toggle listener goes on the inner clickable area, not on the whole settings
                // view.
                val settingsText = settingsView.findViewById<View>(R.id.checkbox_clickable_area)
                settingsText.setOnClickListener(ShowNumbersToggleListener(this))
            }
        }
    }

    /**
     * The label starts as the "other contacts" string. It is replaced by the label of the first
     * authenticator whose type matches, if that label loads, and the loop stops at the first match
     * either way.
     */
    private fun getAccountLabel(account: Account, accountManager: AccountManager): String {
        var ret = getString(R.string.other_contacts)
        for (accountType in accountManager.authenticatorTypes) {
            if (accountType.type == account.type) {
                val label = parentActivity.packageManager.getText(accountType.packageName, accountType.labelId, null)
                if (label != null) {
                    ret = label.toString()
                }
                break
            }
        }
        return ret
    }

    /**
     * An account counts as local only if its name equals the contacts_without_an_account string
     * and its type equals this app's package name.
     */
    fun isLocalContactsAccount(account: Account): Boolean {
        val name = getString(R.string.contacts_without_an_account)
        return name == account.name && parentActivity.packageName == account.type
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {
    }
}
