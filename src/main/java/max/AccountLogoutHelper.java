package max;

/**
 * Koin bean that LogoutHandler looks up before logging out an account with a pending mailbox
 * entry; the logout itself is done by AccountLoginHandler, so it holds no state.
 */
public final class AccountLogoutHelper {
}
