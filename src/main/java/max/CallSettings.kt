/*
 * Defines the two networks over which calls can be allowed, each pairing a stored setting key with
 * a user-facing label, plus a companion that resolves its collaborators from the global Koin
 * container.
 */
package max

import org.koin.core.context.GlobalContext

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CallSettings {
    enum class CallOverNetwork(val settingKey: String, val label: String) {
        WiFi(
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.VoWiFi",
            "Allow Rhino Calls Over Wi-Fi"
        ),
        Cellular(
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AllowCallsOverCellular",
            "Allow Rhino Calls Over Data"
        )
    }

    companion object : KoinComponent {
        private val log = TaggedLogger(CallSettings::class.java)
        /**
         * Resolved lazily on first access, so Koin must be started before either property is read.
         */
        private val primaryDependency: AccountConfig by lazy { get() }
        private val secondaryDependency: CallOverNetworkFeature by lazy { get() }
        private val lock = Object()

        override fun getKoin(): Koin = GlobalContext.get()
    }
}
