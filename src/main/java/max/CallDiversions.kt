package max

/**
 * The diversion ("via" number or name) of each SIP call slot (call IDs 0 and 1), as stored when
 * an incoming call arrives and shown on its notification. Saved in the "CallSettings" store and
 * read back when made.
 */
class CallDiversions {
    /** text: who the call was diverted from, or null when it was not diverted. */
    class Diversion(@JvmField val text: String?)

    class Store : KeyValueStore() {
        override fun getStoreName() = "CallSettings"

        fun save(diversions: Array<Diversion>) {
            diversions.forEachIndexed { i, diversion -> putString("diversion_$i", diversion.text) }
        }

        fun load(slot: Int) = Diversion(getString("diversion_$slot"))
    }

    @JvmField
    val store = Store()

    @JvmField
    val diversions: Array<Diversion> = Array(2) { store.load(it) }

    fun toDiversion(identifier: Identifier?) = Diversion(identifier?.value)

    companion object {
        @JvmField
        val LOG = TaggedLogger(CallDiversions::class.java)
    }
}
