package max

/**
 * How the user signs in. ssoProvider names the single sign-on provider, or is null when the
 * account signs in with a password (then the password can be changed in settings).
 */
class AuthConfiguration(val ssoProvider: String?)
