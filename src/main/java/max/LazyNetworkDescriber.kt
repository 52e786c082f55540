/*
 * Resolves NetworkDescriber from the given component's Koin container on every invoke, so a
 * wrapping lazy decides how often resolution happens.
 */
package max

import org.koin.core.Koin

import org.koin.core.component.KoinComponent

/**
 * Returns the networkDescriber object
 */
class LazyNetworkDescriber(val koinComponent: KoinComponent) : Function0<NetworkDescriber> {
    override fun invoke(): NetworkDescriber {

        return koinComponent.getKoin().get<NetworkDescriber>()

    }
}
