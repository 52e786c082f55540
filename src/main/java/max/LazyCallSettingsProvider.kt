/*
 * Resolves AccountSettings from the given component's Koin container on every invoke, so a
 * wrapping lazy decides how often resolution happens.
 */
package max

import org.koin.core.Koin

import org.koin.core.component.KoinComponent

/**
 * Returns the call settings object
 */
class LazyCallSettingsProvider(val koinComponent: KoinComponent) : Function0<AccountSettings> {
    override fun invoke(): AccountSettings {

        return koinComponent.getKoin().get<AccountSettings>()

    }
}
