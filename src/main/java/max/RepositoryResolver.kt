package max

import org.koin.core.component.KoinComponent

internal class RepositoryResolver(
    private val koin: KoinComponent,
    qualifier: jm4?,
    defaultValue: (() -> Any?)?
) : () -> Any? {
    /**
     * Resolves ImHelper from koin's container on every call; nothing is cached here.
     */
    override fun invoke(): Any? {
        val koin = koin.getKoin()
        return koin.a.a().a(fy2.a(ImHelper::class.java), null, null)
    }
}
