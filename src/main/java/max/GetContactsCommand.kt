package max

import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.component.get

/**
 * The Contacts indication: the subscriber's network address book as last received from the
 * server. Each delivery is synced into the account's device contacts (the ContactsGroup store),
 * and its time and size are recorded as ContactsSyncTrigger and CommPortalContactEditor read them.
 */
class GetContactsCommand(parameters: CommandContext) : BaseSubscriber("Contacts", parameters) {
    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        val contacts = data.optJSONArray("Contact") ?: JSONArray()
        AccountTypes.putLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastCPContactsUpdateTime",
            context.currentTimeMillis())
        AccountTypes.putInt("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumberCpContacts", contacts.length())
        val serverContacts = (0 until contacts.length()).map { SyncContacts.Contact(contacts.getJSONObject(it)) }
        get<ContactsSyncer>().syncContacts(ContactsGroup(context, serverContacts, mailboxNumber))
        complete(isLast)
    }
}
