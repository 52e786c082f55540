package com.cysadex.call.frontend

import max.AccountConfig
import org.koin.core.component.KoinComponent
import max.ScopeQualifier

// Resolves the account configuration from the dependency container on first use
class ServiceLazyProvider(
    private val component: KoinAware,
    qualifier: ScopeQualifier?,
    parameters: (() -> Any?)?
) : () -> AccountConfig {

    /**
     * Resolves AccountConfig from the component's root scope each time it is called. The lazy
     * wrapper calls it only once.
     */
    override fun invoke(): AccountConfig =
        component.getKoin().get(AccountConfig::class, null, null) as AccountConfig
}
