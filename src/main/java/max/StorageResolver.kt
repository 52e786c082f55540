package max

internal class StorageResolver(
    private val koin: kl4,
    qualifier: jm4?,
    defaultValue: (() -> Any?)?
) : () -> Any? {
    /**
     * Resolves ImAddressRoster from koin's container on every call; nothing is cached here.
     */
    override fun invoke(): Any? {
        val koin = koin.getKoin()
        return koin.a.a().a(fy2.a(ImAddressRoster::class.java), null, null)
    }
}
