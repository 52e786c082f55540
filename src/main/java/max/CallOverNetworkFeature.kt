package max

/**
 * The calls-over-network feature as CallSettings looks it up (lazily) from Koin. No members are
 * used by its callers.
 */
class CallOverNetworkFeature
