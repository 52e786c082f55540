package max;

import android.accounts.Account;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import us.zoom.androidlib.R;

/** A class that allows us to toggle whether we show a specific account on tap. */
public final class AccountContactsToggleListener implements View.OnClickListener {
  public final ContactsSettingsFragment owner;
  public final Account account;

  public AccountContactsToggleListener(ContactsSettingsFragment owner, Account account) {
    this.owner = owner;
    this.account = account;
  }

  @Override
  public final void onClick(View view) {

    // The checkbox is toggled here first, so the state read next is the new choice, not the old
    // one.
    CheckBox checkbox = view.findViewById(R.id.checkbox);
    checkbox.toggle();

    boolean checkboxChecked = checkbox.isChecked();
    // The no-account option is stored as its own boolean rather than as an entry in the hidden
    // accounts list.
    if (owner.isLocalContactsAccount(account)) {
      ContactsSettingsFragment.LOG.logUser("Selected to " + (checkboxChecked ? "" : "not ")
          + "display contacts that aren't associated with any account");
      AccountTypes.putBoolean(
          "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DisplayContactsWithoutAccount",
          checkboxChecked);
    } else {
      ContactsSettingsFragment.LOG.logUser("Selected to " + (checkboxChecked ? "" : "not ")
          + "display contacts for account type " + account.type
          + ", name " + account.name);
      String accountKey = owner.contactsAccountsHelper.getAccountKey(account);

      String hiddenAccountsList = AccountTypes.getString(
          "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HideContactsAccounts", "");

      if (checkboxChecked) {
        // if checked we need to remove account from hidden accounts list
        // if hidden account list contains accounts
        ContactsAccountsHelper.LOG.infoAll(
            "Removing ", accountKey, " from list of accounts for which we do not"
                + " display contacts");
        // Only a key that is actually present rewrites the list; otherwise the stored value is
        // written back unchanged.
        if (TextUtil.containsEntry(accountKey, hiddenAccountsList)) {
          // Entries are NUL-separated: wrap the list, drop the key, then trim the outer separators
          String replaced = ("\0" + hiddenAccountsList + "\0")
              .replace("\0" + accountKey + "\0", "\0");
          // Example: "a\0b\0c" minus "b" wraps to "\0a\0b\0c\0", becomes "\0a\0c\0", then loses
          // its trailing and leading NUL to give "a\0c".
          hiddenAccountsList = replaced.length() > 0 && replaced.charAt(replaced.length() - 1) == '\0'
              ? replaced.substring(0, replaced.length() - 1) : replaced;
          if (hiddenAccountsList.length() > 0 && hiddenAccountsList.charAt(0) == '\0') {
            hiddenAccountsList = hiddenAccountsList.substring(1);
          }
        }
      } else {
        // add account to hidden accounts list
        ContactsAccountsHelper.LOG.infoAll(
            "Adding ", accountKey, " to list of accounts for which we do not display contacts");
        hiddenAccountsList = TextUtil.addEntry(accountKey, hiddenAccountsList);
      }
      AccountTypes.putString(
          "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HideContactsAccounts",
          hiddenAccountsList);
    }

    // Notify listeners that the contacts display options changed
    Intent contactsDisplayOptionsChangedIntent = new Intent(
        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_DISPLAY_OPTIONS_CHANGED");
    // Listeners are told of the change in both branches, whichever setting was written.
    BroadcastSender.getInstance(owner.requireContext())
        .sendBroadcast(contactsDisplayOptionsChangedIntent);
  }
}
