package com.cysadex.call.frontend

import max.AccountConfig
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.Qualifier

// Resolves the account configuration from the dependency container on first use
class ServiceLazyProvider(
    private val component: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> Any?)?
) : () -> AccountConfig {

    /**
     * Resolves AccountConfig from the component's root scope each time it is called. The lazy
     * wrapper calls it only once.
     */
    override fun invoke(): AccountConfig =
        component.getKoin().get(AccountConfig::class, null, null) as AccountConfig
}
