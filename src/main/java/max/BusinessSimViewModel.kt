/*
 * Exposes the stored SIP user name to the UI and refreshes the additional identities once, when
 * the view model is created. The refresh runs in viewModelScope, so clearing the view model
 * cancels it.
 */
package max

import org.koin.core.Koin

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import org.koin.core.context.GlobalContext

class BusinessSimViewModel(
    val context: Context,
    val account: AccountInterface,
    val additionalIdentitiesRepository: AdditionalIdentitiesRepository,
    private val sipStore: PpsDataStore,
    ) : ViewModel() {

    companion object {
        val log = TaggedLogger(BusinessSimViewModel::class.java)
    }

    val userNameLiveData = MutableLiveData<String?>()
    fun isBusinessSimActive() = GlobalContext.get().get<CosFeatureGate>().isNativeVoiceActive

    var identities = listOf<String>()

    init {
        // Keeps only the text before the first '@', so "name@domain" gives "name"; missing SIP
        // data leaves the LiveData null.
        val username = sipStore.getPpsData()?.userName?.substringBefore('@')
        userNameLiveData.value = username

        viewModelScope.launch {
            additionalIdentitiesRepository.refreshIdentities()
        }
    }

}
