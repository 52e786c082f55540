package max

import android.content.Context

class TutorialViewModel(private val context: Context,
                        private val cosInterface: CosFeatureGate
) : v11() {
    var accountInterface: AccountInterface? = null

    var source: CallManagerStatus? = null

    private val nameLiveData = mg<String>().also { it.l(null) }
    val numberLiveData = mg<Int>().also { it.l(null) }

    /**
     * Only non-null values are pushed, so a missing source or value keeps what the observers
     * already have.
     */
    fun refreshValues() {
        val newName = source?.getText()
        val newNumberResource = source?.getIconRes()

        if (newName != null) {
            nameLiveData.j(newName)
        }
        if (newNumberResource != null) {
            numberLiveData.j(newNumberResource.toInt())
        }
    }
}
