/*
 * Exposes a name and a number as LiveData for a tutorial screen, filled from source when
 * refreshValues is called.
 */
package max

import android.content.Context
import androidx.lifecycle.MutableLiveData

class TutorialViewModel(private val context: Context,
                        private val cosInterface: CosFeatureGate
) : BaseViewModel() {
    var accountInterface: AccountInterface? = null

    var source: CallManagerStatus? = null

    private val nameLiveData = MutableLiveData<String?>().also { it.value = null }
    val numberLiveData = MutableLiveData<Int?>().also { it.value = null }

    /**
     * postValue allows calls from any thread, and a null from source, or a missing source, keeps
     * the value already posted.
     */
    fun refreshValues() {
        val newName = source?.getText()
        val newNumberResource = source?.getIconRes()

        if (newName != null) {
            nameLiveData.postValue(newName)
        }
        if (newNumberResource != null) {
            numberLiveData.postValue(newNumberResource.toInt())
        }
    }
}
