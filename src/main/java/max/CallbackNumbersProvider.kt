/*
 * Builds the list of callback numbers and works out which one is selected when the view model is
 * created. loadNumbers takes the user's phone numbers from the mailbox settings and appends the
 * "always ask" entry last. createSelection translates the stored setting index into a position in
 * that list and publishes the result through selection.
 */
package max

import org.koin.core.context.GlobalContext

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Retrieves the user's callback settings and available numbers on init.
 */
class CallbackNumbersProvider(context: Context, account: AccountInterface) : CallingModeViewModel(context, account) {

    /**
     * selectedNumber is read at construction, so an out-of-range selectedIndex throws here.
     */
    data class CallbackNumbers(val items: List<String>, val selectedIndex: Int) {
        val selectedNumber = items[selectedIndex]
        val lastIndex = items.lastIndex
    }

    val selection = MutableLiveData<CallbackNumbers>()

    init {
        selection.value = createSelection()
    }

    fun createSelection(): CallbackNumbers {
        val callbackSettings = account.mailboxValues!!
        val storedIndex = callbackSettings.getAsInteger("ctd_call_from")
        val numbers = loadNumbers()
        val lastIndex = numbers.lastIndex
        // Maps a stored index to a list position: stored 0 picks the last entry (the appended
        // "always ask"), and stored k picks k-1. For numbers [A, B, Ask], lastIndex is 2 and the
        // map is [2, 0, 1], so stored 0 gives Ask and stored 2 gives B. A stored value above
        // lastIndex throws IndexOutOfBoundsException.
        val selectionPerMode = (0 until lastIndex)
            .toMutableList()
        selectionPerMode.add(0, lastIndex)  // Stored index 0 selects the last entry
        val selectedIndex = selectionPerMode[storedIndex]
        return CallbackNumbers(numbers, selectedIndex)
    }

    fun loadNumbers(): List<String> {
        val defaultCallbackNumber = context.getString(R.string.settings_ctd_value_always_ask)
        val ppsConfig = GlobalContext.get().get<PpsDataStore>()
        val directoryNumber = ppsConfig.getUsername()
        val callbackSettings = account.mailboxValues!!
        val callbackSourceNumbers = callbackSettings.getAsString("ctd_source_numbers")
        // Each phone entry's first component must be non-null or !! throws; the default entry is
        // added after the mapping so it always ends up last.
        return MyPhones.getPhonesArray(context, callbackSourceNumbers, directoryNumber)
            .map { it.first!! }
            .toMutableList()
            .apply { add(defaultCallbackNumber) }
    }

    companion object {
        val LOG = TaggedLogger(CallbackNumbersProvider::class.java)
    }
}
