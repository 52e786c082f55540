/*
 * Shows the saved call-from numbers as name/number pairs and lets the user add or edit them
 * through a dialog. Setup happens in two stages: onCreate restores any retained dialog state, and
 * onServiceConnected then loads the callback number and the stored ctd_source_numbers string from
 * the engine's mailbox values to build the list and adapter. Confirming the dialog calls
 * updatePhones, which rewrites the whole list into the mailbox, shifts or clears ctd_call_from,
 * requests a sync and refreshes the list and menu. myPhonesConfig is the state shared between
 * menu, dialog and save. updatePhones depends on myPhonesArray and engine, so it needs the service
 * connected first.
 */
package com.cysadex.ctd.frontend

import org.koin.core.context.GlobalContext

import android.app.Dialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AnalyticsTracker
import max.BaseServiceActivity
import max.CommonUtils
import max.KeyValueFlag
import max.MyPhones
import max.MyPhonesAdapter
import max.PpsDataStore
import max.TaggedLogger
import max.TextWatchers
import androidx.appcompat.app.AlertDialog

class CallbackNumbersActivity : BaseServiceActivity() {

    /**
     * Dialog state carried across configuration changes. dialogNumberPosition is MENU_ADD (-1) for
     * a new entry, 0 for the first entry (its number is fixed), and the list index for any other
     * entry.
     */
    data class MyPhonesConfig(var dialogNumberPosition: Int,
                              var dialogName: String?,
                              var dialogNumber: String?,
                              var showingDialog: Boolean)

    private lateinit var toolbar: MaxToolbar
    lateinit var myPhonesConfig: MyPhonesConfig
    /**
     * Stays null until onServiceConnected builds it; onPrepareOptionsMenu treats null as room to
     * add.
     */
    private var myPhonesArray: ArrayList<KeyValueFlag>? = null
    private var dialog: AlertDialog? = null
    private var listView: ListView? = null
    /**
     * Read from the intent only when no retained state exists, so a rotation does not reopen the
     * add dialog by itself.
     */
    private var openedForAdd: Boolean = false
    private lateinit var nameEntryBox: EditText
    private lateinit var numberEntryBox: EditText
    private var adapter: MyPhonesAdapter? = null
    /**
     * Set in onServiceConnected; updatePhones puts it back as entry 0's number whatever the dialog
     * returned.
     */
    private var callbackNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.my_phones_activity)
        toolbar = findViewById(R.id.my_phones_toolbar)
        toolbar.setUpToolbar(this, R.string.callback_numbers_activity_title)

        val dialogData = this.lastCustomNonConfigurationInstance
        // Restore the dialog state retained across a configuration change; otherwise note
        // whether this activity was opened to add a number straight away.
        myPhonesConfig = if (dialogData == null) {
            openedForAdd = intent.getBooleanExtra("AddMyPhone", false)
            MyPhonesConfig(0, null, null, false)
        } else {
            dialogData as MyPhonesConfig
        }

        (findViewById(R.id.my_phones_intro) as TextView).text =
                getString(R.string.my_phones_activity_intro, getString(R.string.BRAND_NAME))

        listView = findViewById(android.R.id.list)

        registerForContextMenu(listView!!)
    }

    /**
     * Managed dialogs: createDialog builds each id once, and onPrepareDialog refills it every time
     * it is shown.
     */
    override fun onCreateDialog(id: Int): Dialog = when (id) {
        MYPHONES_ADD -> createDialog(true)
        MYPHONES_EDIT -> createDialog(false)
        else -> super.onCreateDialog(id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.my_phones_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.my_phones_add) {
            LOGGER.logUser("Selected add from menu")
            myPhonesConfig = MyPhonesConfig(MENU_ADD, null, null, false)
            showDialog(MYPHONES_ADD)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        super.onPrepareDialog(id, dialog)
        // Views are looked up on the dialog itself, so this works whichever createDialog call
        // built it.
        val nameText = dialog.findViewById(R.id.my_phones_name_entry_box) as EditText
        val numberText = dialog.findViewById(R.id.my_phones_number_entry_box) as EditText

        nameText.setText(myPhonesConfig.dialogName)
        numberText.setText(myPhonesConfig.dialogNumber)

        // Do not let the user edit the number belonging to the logged-in user
        val numberFixed = myPhonesConfig.dialogNumberPosition == 0
        numberText.isEnabled = !numberFixed
        numberText.isFocusable = !numberFixed
        numberText.isFocusableInTouchMode = !numberFixed
        nameText.requestFocus()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        val add = menu.findItem(R.id.my_phones_add)
        val array = myPhonesArray
        // For example, with 5 entries the add item is hidden, and with 4 it is shown.
        add.isVisible = array == null || array.size < MAX_MYPHONE_NUMBERS

        return true
    }

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        super.onServiceConnected(className, service)
        // Use the SIP username for the callback number in preference to the mailbox number.
        val ppsDataStore: PpsDataStore = GlobalContext.get().get()
        val sipUsername = ppsDataStore.getUsername()
        if (sipUsername != null) {
            LOGGER.info("Use number stored in the SipStore")
            callbackNumber = sipUsername
        } else {
            // The mailbox fallback applies only when the engine is present and returns values.
            engine?.getMailboxValues()?.let {
                LOGGER.info("Use number from the mailbox table")
                callbackNumber = it.getAsString("number")
            }
        }

        // Get the CTD source numbers from the mailbox table.
        val ctdSourceNumbersString =
                engine!!.getMailboxValues()?.let {
                    val ctdSourceNumbersString = it.getAsString("ctd_source_numbers")
                    LOGGER.info("got source numbers: $ctdSourceNumbersString")
                    ctdSourceNumbersString
                } ?: ""

        // With no ctd_source_numbers in the mailbox, an empty string is passed instead.
        myPhonesArray = MyPhones.getPhonesArray(this, ctdSourceNumbersString, callbackNumber)
        adapter = MyPhonesAdapter(this, R.layout.my_phones_row, myPhonesArray!!)
        listView!!.adapter = adapter
        val a = adapter!!
        // A dialog marked as showing before the configuration change is reopened through the
        // adapter; otherwise an add request from the intent opens the add dialog.
        if (myPhonesConfig.showingDialog) {
            a.showContextMenu(myPhonesConfig)
        } else if (openedForAdd) {
            myPhonesConfig = MyPhonesConfig(MENU_ADD, null, null, false)
            showDialog(MYPHONES_ADD)
        }
    }

    /**
     * For an existing entry, the name and number are reread from the adapter at that position, so
     * after a rotation the dialog shows the stored values rather than any unsaved typing. For
     * MENU_ADD, or when the adapter is not built yet, empty strings are kept.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any {
        var name = ""
        var number = ""

        // Only save the name and number when editing an entry already saved.
        if (myPhonesConfig.dialogNumberPosition != MENU_ADD) {
            adapter?.let {
                name = (it.getItem(myPhonesConfig.dialogNumberPosition) as KeyValueFlag).first
                number = (it.getItem(myPhonesConfig.dialogNumberPosition) as KeyValueFlag).second
            }
        }

        return MyPhonesConfig(myPhonesConfig.dialogNumberPosition,
                name, number, myPhonesConfig.showingDialog)
    }

    /**
     * Each call repoints nameEntryBox and numberEntryBox at the newly inflated views, and the
     * listeners below close over those views.
     */
    private fun createDialog(isAdd: Boolean): Dialog {
        val li = getSystemService(LayoutInflater::class.java)!!
        val view: View = li.inflate(R.layout.my_phones_number_dialog, null)
        val builder = AlertDialog.Builder(this)
        val action: String
        if (isAdd) {
            action = "MyPhones add"
            builder.setTitle(R.string.my_phones_dialog_add_title)
        } else {
            action = "MyPhones edit"
            builder.setTitle(R.string.my_phones_dialog_edit_title)
        }

        builder.setView(view)

        nameEntryBox = view.findViewById(R.id.my_phones_name_entry_box) as EditText
        nameEntryBox.typeface = Typeface.DEFAULT
        numberEntryBox = view.findViewById(R.id.my_phones_number_entry_box) as EditText
        numberEntryBox.typeface = Typeface.DEFAULT

        // The OK handler reads the text from the dialog's own views, clears showingDialog, then
        // saves.
        builder.setPositiveButton(R.string.global_OK) { dialog, _ ->
            LOGGER.logUser("OK'd edited number")
            val d = dialog as AlertDialog
            val name = d.findViewById<EditText>(R.id.my_phones_name_entry_box)!!.text.toString()
            val number = d.findViewById<EditText>(R.id.my_phones_number_entry_box)!!.text.toString()
            myPhonesConfig.showingDialog = false
            val phone = KeyValueFlag(name, number, true)
            // An entry at position 0 or MENU_ADD is saved only with a non-empty name, while an
            // entry at position 1 or above is saved even with an empty name.
            if (myPhonesConfig.dialogNumberPosition > 0 || "" != name) {
                updatePhones(phone, myPhonesConfig.dialogNumberPosition)
            }
            GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam(action,
                    "Action completed",
                    "Completed")
        }

        builder.setNegativeButton(R.string.global_Cancel) { _, _ ->
            LOGGER.logUser("Cancelled my phone number edit")
            myPhonesConfig.showingDialog = false
            GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam(action,
                    "Action completed",
                    "Cancelled")
        }

        builder.setOnCancelListener {
            LOGGER.logUser("Cancelled add/edit MyPhone")
            myPhonesConfig.showingDialog = false
            GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam(action,
                    "Action completed",
                    "Cancelled")
        }

        dialog = builder.create()
        val thisDialog = dialog!!
        val thisNameBox = nameEntryBox
        val thisNumberBox = numberEntryBox

        // Only enable OK when both a name and a number have been entered
        val textWatcher = TextWatchers.OnTextChanged {
            val okButton = thisDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            if ("" != thisNameBox.text.toString()) {
                if ("" != thisNumberBox.text.toString()) {
                    okButton.setEnabled(true)
                } else {
                    okButton.setEnabled(false)
                }
            } else okButton.setEnabled(false)
        }

        nameEntryBox.addTextChangedListener(textWatcher)
        numberEntryBox.addTextChangedListener(textWatcher)

        return dialog!!
    }

    /**
     * Adds/replaces/edits an entry of the saved phones.
     * @param newPhone The replacement phone number (and name/label); null to delete the entry
     * at the given position (entry 0 is never deleted)
     * @param position The position in the list of the number to add:
     * MENU_ADD => add new number; 0 => only the name is modified, the number stays the
     * callback number;
     * > 0 => modify the nth MyPhone
     */
    fun updatePhones(newPhone: KeyValueFlag?, position: Int) {
        // deleted is set for every null newPhone, while removed is set only when an entry at
        // 1..size-1 was actually taken out; the ctd_call_from update below uses them differently.
        var deleted = false
        var removed = false
        if (newPhone == null) {
            if (position > 0 && position < myPhonesArray!!.size) {
                myPhonesArray!!.removeAt(position)
                removed = true
            }
            deleted = true
        } else if (position == MENU_ADD) {
            myPhonesArray!!.add(newPhone)
        } else {
            // Replacement is done by remove-then-insert at the same index, so position must be a
            // valid index here.
            myPhonesArray!!.removeAt(position)
            // If modifying number 0, do not use the value returned from the dialog box,
            // use the callback number, because this value cannot be changed.
            myPhonesArray!!.add(position,
                    if (position == 0)
                        KeyValueFlag(newPhone.first, callbackNumber, true)
                    else
                        newPhone
            )
        }

        // Build the "name:number" entries, separated by "|", to save
        val phones = myPhonesArray!!
        // For example, entries ("Me","123") and ("Work","456") become "Me:123|Work:456", with each
        // part passed through CommonUtils.escape first.
        val ctdSourceNumbers = StringBuilder()
        for (i in phones.indices) {
            if (i > 0) {
                ctdSourceNumbers.append("|")
            }
            ctdSourceNumbers.append(CommonUtils.escape(phones[i].first))
            ctdSourceNumbers.append(":")
            ctdSourceNumbers.append(CommonUtils.escape(phones[i].second))
        }
        val values = ContentValues(1)
        values.put("ctd_source_numbers", ctdSourceNumbers.toString())
        // The whole list is rewritten every time, not just the changed entry.
        engine!!.updateMailboxValues(values)

        // If, in the list of saved numbers, the callback number was the one deleted, select no number
        engine!!.getMailboxValues()!!.let {
            // ctd_call_from is compared as position + 1, so 0 means no number is selected.
            // Deleting position 2 while it is 3 sets it to 0, and while it is 4 shifts it to 3 so
            // it still points at the same entry. This local name hides the callbackNumber field.
            val callbackNumber = it.getAsInteger("ctd_call_from")
            if (deleted && callbackNumber != null && callbackNumber == position + 1) {
                val rc = ContentValues(1)
                rc.put("ctd_call_from", 0)
                engine!!.updateMailboxValues(rc)
            } else if (removed && callbackNumber != null && callbackNumber > position + 1) {
                val rc = ContentValues(1)
                rc.put("ctd_call_from", callbackNumber - 1)
                engine!!.updateMailboxValues(rc)
            }
        }

        // The mailbox updates above are synced from here.
        engine!!.requestMailboxSync()

        adapter?.let { it.notifyDataSetChanged() }
        // Resets the dialog state to position 0 so a stale position is not reused by the next
        // dialog or retained instance.
        myPhonesConfig = MyPhonesConfig(0, null, null, false)
        // Re-runs onPrepareOptionsMenu so the add item follows the new list size.
        invalidateOptionsMenu()
    }

    companion object {
        private val LOGGER = TaggedLogger(CallbackNumbersActivity::class.java)

        /**
         * Dialog ids passed to showDialog and matched in onCreateDialog.
         */
        private const val MYPHONES_ADD = 12
        private const val MYPHONES_EDIT = 13
        /**
         * A position sentinel kept negative so it never matches a list index.
         */
        private const val MENU_ADD = -1
        private const val MAX_MYPHONE_NUMBERS = 5
    }

}
