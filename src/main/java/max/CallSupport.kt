package max

/**
 * Call support looked up from Koin by each CallSession when it is made. No members are used by
 * its callers.
 */
class CallSupport
