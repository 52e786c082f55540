package max

/** The engine's telephony helper held by App; it has no members of its own yet. */
class TelephonyHelper
