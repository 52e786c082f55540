/*
 * An adapter that shows KeyValueFlag pairs as name and number rows for CallbackNumbersActivity and
 * builds the edit/delete dialog for one entry. getView reuses recycled rows, caches child-view
 * lookups in view tags through findCachedView, formats numbers with a lazily resolved
 * PhoneNumberFormatter, and attaches a PhoneClickListener carrying the name, number and position.
 * showContextMenu lists Edit first and adds Delete only for positions above 0. Every click or
 * cancel clears the activity's myPhonesConfig.showingDialog flag.
 */
package max

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.ctd.frontend.CallbackNumbersActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MyPhonesAdapter(private val callbackNumbersActivity: CallbackNumbersActivity, resource: Int, objects: List<KeyValueFlag>) :
        ArrayAdapter<KeyValueFlag>(callbackNumbersActivity, resource, objects), KoinComponent {
    private val inflater: LayoutInflater = callbackNumbersActivity.getSystemService(LayoutInflater::class.java)!!
    private val phoneFormatter by lazy { get<PhoneNumberFormatter>() }

    /**
     * The child view is stored in the parent's tag under its own id. The first call for an id runs
     * findViewById, and later calls on the same recycled row return the cached view.
     */
    fun findCachedView(view: View, id: Int): View? {
        return view.getTag(id) as? View ?: run {
            view.findViewById<View>(id).also { view.setTag(id, it) }
        }
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // A new row is inflated only when no recycled view is supplied.
        val myView = view ?: inflater.inflate(R.layout.my_phones_row, null)
        val name = item!!.first
        val number = item.second

        val myPhoneName = findCachedView(myView, R.id.phone_name) as TextView
        val myPhoneNumber = findCachedView(myView, R.id.phone_number) as TextView

        myPhoneName.text = name
        myPhoneNumber.text = phoneFormatter.formatForDisplay(number)

        val myPhone = findCachedView(myView, R.id.my_phone_container)!!
        myPhone.setOnClickListener(PhoneClickListener(this, name, number, position))
        return myView
    }

    fun showContextMenu(myPhonesConfig: CallbackNumbersActivity.MyPhonesConfig) {
        val dialogBuilder = AlertDialog.Builder(callbackNumbersActivity).apply {
            setTitle(myPhonesConfig.dialogName)
        }

        val optionMap = ArrayList<HashMap<String, String>>()

        val editOptionMap = HashMap<String, String>()
        editOptionMap["optionname"] = callbackNumbersActivity.getString(R.string.my_phones_edit)
        optionMap.add(editOptionMap)

        // Position 0 gets only Edit, for example, while position 2 gets Edit and Delete.
        if (myPhonesConfig.dialogNumberPosition > 0) {
            val deleteOptionMap = HashMap<String, String>()
            deleteOptionMap["optionname"] = callbackNumbersActivity.getString(R.string.my_phones_delete)
            optionMap.add(deleteOptionMap)
        }

        val adapter = SimpleAdapter(callbackNumbersActivity,
                                    optionMap, R.layout.my_phones_context_row,
                                    arrayOf("optionname"), intArrayOf(R.id.option_name))


        val onClickListener = DialogInterface.OnClickListener { _, which ->
            LOG.logUser("Clicked on My Phones context item: $which")

            // The flag is cleared before branching, so both options reset it.
            callbackNumbersActivity.myPhonesConfig.showingDialog = false

            // The "which" index follows the order of optionMap: 0 is Edit, and Delete can only
            // appear at index 1.
            if (which == 0) {
                LOG.logUser("Edit My Phones context item: $which for ${myPhonesConfig.dialogName}:${myPhonesConfig.dialogNumber}")
                callbackNumbersActivity.showDialog(13)
            } else {
                LOG.logUser("Delete My Phones context item: ${myPhonesConfig.dialogName}:${myPhonesConfig.dialogNumber}")
                // The delete branch calls updatePhones with null and the stored position, then
                // sends the "MyPhones delete" analytics event.
                callbackNumbersActivity.updatePhones(null, myPhonesConfig.dialogNumberPosition)

                val analyticsTracker = get<AnalyticsTracker>()
                analyticsTracker.sendEvent("MyPhones delete")
            }
        }

        val onCancelListener = DialogInterface.OnCancelListener {
            LOG.logUser("Remove Context Menu")
            callbackNumbersActivity.myPhonesConfig.showingDialog = false
        }

        dialogBuilder.apply {
            setAdapter(adapter, onClickListener)
            setOnCancelListener(onCancelListener)
        }

        dialogBuilder.show()
    }

    companion object {
        private val LOG = TaggedLogger(MyPhonesAdapter::class.java)
    }

}
