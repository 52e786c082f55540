package com.cysadex.contacts.frontend

import android.content.ComponentName
import android.app.Activity
import android.content.ContentProviderOperation
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AccountTypes
import max.AddressSelectionListener
import max.AppServiceBindingActivity
import max.BatchOperations
import max.ChatAddressClickListener
import max.ChatAddressSelectionListener
import max.ContactEditMenuClickListener
import max.ContactNotFoundException
import max.ContactRepository
import max.CommPortalContactEditor
import max.ContactUtils
import max.EmailValidator
import max.PpsDataStore
import max.RawContactResolver
import max.ServiceBinderInterface
import max.TaggedLogger
import max.Toaster
import max.VoicemailHelper
import org.koin.core.context.GlobalContext

/**
 * The in-app screen for adding a contact or editing one. Started by ContactIntents with
 * "ContactLookupUri" to edit, or with "ContactNumber", "ContactNumberType", "ContactGivenName" and
 * "ContactFamilyName" to add; a chat participant is added with "extra is chat contact" and
 * "remote jid". Saving writes the contact's raw contact in the app's account and asks for a sync.
 * The chat address is chosen in ChatAddressDialog: one the contact has, none, a new one
 * (AddChatAddressDialog) or one of a chat contact (ChooseChatAddressActivity, request code 0).
 */
class ContactEditActivity : AppServiceBindingActivity(), ChatAddressSelectionListener, AddressSelectionListener {

    companion object {
        @JvmField
        val log = TaggedLogger(ContactEditActivity::class.java)

        private const val SAVE_ITEM_ID = Menu.FIRST
    }

    /** One email address shown on the screen. */
    class EmailDetail(private val field: EditText) {
        fun getAddress(): String = field.text.toString().trim()
    }

    /** The contact being edited; null when a contact is added. */
    private var lookupUri: Uri? = null

    /** The chat address the edited contact already has; null when it has none. */
    var chatAddress: String? = null

    /** The chat address of the participant this contact is added for, if any. */
    var remoteJid: String? = null

    /** The email addresses on the screen, offered as chat addresses too. */
    val emailDetails = ArrayList<EmailDetail>()

    /** Values loaded from the edited contact; a changed value replaces the row that held it. */
    private var originalName: Pair<String, String>? = null
    private var originalNumber: String? = null
    private var originalEmail: String? = null

    /** A ContactsContract Phone type. */
    private var numberType = Phone.TYPE_MOBILE

    private var voicemailHelper: VoicemailHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_edit_activity)

        lookupUri = intent.getStringExtra("ContactLookupUri")?.let { Uri.parse(it) }
        remoteJid = intent.getStringExtra("remote jid")
        numberType = intent.getIntExtra("ContactNumberType", Phone.TYPE_MOBILE)

        val titleId = if (lookupUri != null) R.string.contact_edit_title_edit else R.string.contact_edit_title_add
        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, titleId)

        emailDetails.add(EmailDetail(findViewById(R.id.contactEmail)))
        findViewById<EditText>(R.id.chatAddress).setOnClickListener(ChatAddressClickListener(this))

        // Edit texts keep their own text across a restart, so they are filled only the first time.
        val fillFields = savedInstanceState == null
        val uri = lookupUri
        if (uri != null) {
            loadContact(uri, fillFields)
        }
        else if (fillFields) {
            setText(R.id.contactGivenName, intent.getStringExtra("ContactGivenName"))
            setText(R.id.contactFamilyName, intent.getStringExtra("ContactFamilyName"))
            setText(R.id.contactNumber, intent.getStringExtra("ContactNumber"))
            if (intent.getBooleanExtra("extra is chat contact", false)) {
                setText(R.id.chatAddress, remoteJid)
            }
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        voicemailHelper = (service as ServiceBinderInterface).getVoicemailHelper()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        voicemailHelper = null
        super.onServiceDisconnected(name)
    }

    override fun onAddressSelected(address: String) {
        findViewById<EditText>(R.id.chatAddress).setText(address)
    }

    override fun onChatAddressEntered(address: String) = onAddressSelected(address)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val address = data?.getStringExtra("ChatAddressKey")
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && address != null) {
            onAddressSelected(address)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val save = menu.add(Menu.NONE, SAVE_ITEM_ID, Menu.NONE, R.string.contact_edit_save)
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        save.setOnMenuItemClickListener(ContactEditMenuClickListener(this))
        return super.onCreateOptionsMenu(menu)
    }

    /** Reads the first name, number, email and chat address of the contact. */
    private fun loadContact(uri: Uri, fillFields: Boolean) {
        val cursor = try {
            GlobalContext.get().get<ContactUtils>().queryContactData(uri)
        }
        catch (e: ContactNotFoundException) {
            log.warn("Contact being edited was deleted elsewhere")
            Toaster(this).showToastById(R.string.contact_not_found)
            finish()
            return
        }
        // Columns: mimetype, data1, data2, data3.
        cursor.use {
            while (it.moveToNext()) {
                val value = it.getString(1) ?: continue
                when (it.getString(0)) {
                    StructuredName.CONTENT_ITEM_TYPE -> if (originalName == null) {
                        originalName = Pair(it.getString(2) ?: "", it.getString(3) ?: "")
                    }
                    Phone.CONTENT_ITEM_TYPE -> if (originalNumber == null) {
                        originalNumber = value
                        numberType = if (it.isNull(2)) numberType else it.getInt(2)
                    }
                    Email.CONTENT_ITEM_TYPE -> if (originalEmail == null) originalEmail = value
                    ContactRepository.IM_MIME_TYPE -> if (chatAddress == null) chatAddress = value
                }
            }
        }
        if (fillFields) {
            setText(R.id.contactGivenName, originalName?.first)
            setText(R.id.contactFamilyName, originalName?.second)
            setText(R.id.contactNumber, originalNumber)
            setText(R.id.contactEmail, originalEmail)
            setText(R.id.chatAddress, chatAddress)
        }
    }

    /**
     * Checks the fields and saves the contact, then closes the screen. A contact needs a name or
     * a number; when leaving is set an empty contact is dropped without a message.
     */
    fun validateAndSave(leaving: Boolean) {
        val givenName = textOf(R.id.contactGivenName)
        val familyName = textOf(R.id.contactFamilyName)
        val number = textOf(R.id.contactNumber)
        val email = textOf(R.id.contactEmail)
        val chat = textOf(R.id.chatAddress)

        if (givenName.isEmpty() && familyName.isEmpty() && number.isEmpty()) {
            if (leaving) {
                finish()
            }
            else {
                Toaster(this).showToastById(R.string.contact_edit_empty)
            }
            return
        }
        if (email.isNotEmpty() && !EmailValidator.isValidEmail(email)) {
            Toaster(this).showToastById(R.string.contact_edit_invalid_email)
            return
        }

        try {
            save(givenName, familyName, number, email, chat)
            finish()
        }
        catch (e: Exception) {
            log.warn("Unable to save contact: $e")
            Toaster(this).showToastById(R.string.contact_edit_save_failed)
        }
    }

    private fun save(givenName: String, familyName: String, number: String, email: String, chat: String) {
        val koin = GlobalContext.get()
        // The app's contacts belong to the account named by the mailbox's username.
        val mailbox = koin.get<PpsDataStore>().getUsername()!!
        val uri = lookupUri
        val batch = BatchOperations(contentResolver, if (uri == null) "add contact" else "update contact")
        val displayName = "$givenName $familyName".trim()

        if (uri == null) {
            log.info("Adding contact")
            batch.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, AccountTypes.ACCOUNT_TYPE)
                .withValue(RawContacts.ACCOUNT_NAME, mailbox)
                .build())
            // Every data row refers back to the raw contact inserted first.
            fun insert(mimeType: String): ContentProviderOperation.Builder =
                ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, mimeType)
            batch.add(insert(StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .withValue(StructuredName.GIVEN_NAME, givenName)
                .withValue(StructuredName.FAMILY_NAME, familyName)
                .build())
            if (number.isNotEmpty()) {
                batch.add(insert(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, numberType).build())
            }
            if (email.isNotEmpty()) {
                batch.add(insert(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email).build())
            }
            if (chat.isNotEmpty()) {
                batch.add(insert(ContactRepository.IM_MIME_TYPE).withValue(Data.DATA1, chat).build())
            }
        }
        else {
            log.info("Updating contact")
            val rawId = koin.get<RawContactResolver>().getCommPortalContactRawId(uri, mailbox)
            if (originalName == null) {
                batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(Data.RAW_CONTACT_ID, rawId)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, displayName)
                    .withValue(StructuredName.GIVEN_NAME, givenName)
                    .withValue(StructuredName.FAMILY_NAME, familyName)
                    .build())
            }
            else if (originalName != Pair(givenName, familyName)) {
                batch.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                    .withValue(StructuredName.DISPLAY_NAME, displayName)
                    .withValue(StructuredName.GIVEN_NAME, givenName)
                    .withValue(StructuredName.FAMILY_NAME, familyName)
                    .withSelection("${Data.RAW_CONTACT_ID} = ? AND ${Data.MIMETYPE} = ?",
                    arrayOf(rawId.toString(), StructuredName.CONTENT_ITEM_TYPE)).build())
            }
            replaceValue(batch, rawId, Phone.CONTENT_ITEM_TYPE, originalNumber, number, Phone.TYPE to numberType)
            replaceValue(batch, rawId, Email.CONTENT_ITEM_TYPE, originalEmail, email, null)
            replaceValue(batch, rawId, ContactRepository.IM_MIME_TYPE, chatAddress, chat, null)
        }

        // Applies the batch and starts a contacts sync.
        koin.get<CommPortalContactEditor>().triggerSync(batch, voicemailHelper)
    }

    /**
     * Queues the change of one data value of the raw contact: a new value is inserted, a cleared
     * one deleted, a changed one updated in the row that held the old value.
     */
    private fun replaceValue(batch: BatchOperations, rawId: Long, mimeType: String, old: String?,
                             new: String, type: Pair<String, Int>?) {
        if (old == new || (old == null && new.isEmpty())) {
            return
        }
        val selection = "${Data.RAW_CONTACT_ID} = ? AND ${Data.MIMETYPE} = ? AND ${Data.DATA1} = ?"
        val operation = when {
            old == null -> ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, rawId)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(Data.DATA1, new)
            new.isEmpty() -> ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(selection, arrayOf(rawId.toString(), mimeType, old))
            else -> ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withValue(Data.DATA1, new)
                .withSelection(selection, arrayOf(rawId.toString(), mimeType, old))
        }
        if (type != null && !new.isEmpty()) {
            operation.withValue(type.first, type.second)
        }
        batch.add(operation.build())
    }

    private fun textOf(viewId: Int): String = findViewById<EditText>(viewId).text.toString().trim()

    private fun setText(viewId: Int, text: String?) {
        if (!text.isNullOrEmpty()) {
            findViewById<EditText>(viewId).setText(text)
        }
    }
}
