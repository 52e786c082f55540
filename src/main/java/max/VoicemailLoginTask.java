package max;

import java.io.IOException;
import java.net.SocketTimeoutException;

public final class VoicemailLoginTask extends WorkItem {
	public final boolean automatic;
	public VoicemailLoginTask(WorkItemParams parameters, String name, long idMask, long idUndetermined, boolean automatic) {
		super(parameters, name, idMask, idUndetermined);
		Intrinsics.e(parameters, "parameters");
		Intrinsics.e(name, "name");
		this.automatic = automatic;
	}
	@Override
	public long doWork() throws IOException, VoicemailGenericException {
		// A login is attempted only when it is automatic or the store reports logged out;
		// otherwise the task just logs and returns.
		if (automatic || userComponent.store.isLoggedOut()) {
			try {
				// The automatic path only validates the existing token; the other path logs in,
				// starts notification sync and applies work flags.
				if (automatic) {
					MailboxStore store = userComponent.store;
					String str = userComponent.tag;
					Intrinsics.c(str);
					store.validateToken(str);
				} else {
					((AnalyticsTracker) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(AnalyticsTracker.class), null, null)).sendEventWithParam("SYS login", "Type", "Automatic");
					MailboxStore store = userComponent.store;
					String str = userComponent.tag;
					Intrinsics.c(str);
					store.loginWithToken(str);
					((NotifyService) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(NotifyService.class), null, null)).start();
					((NotifyService) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(NotifyService.class), null, null)).startSync(false, false, true, false);
					WorkRequestManager.applyFlagsWithDefaults(account, 1024L, false, 2);
				}
			} catch (SocketTimeoutException e) {
				log.error("No HTTP connection");
				((NotifyService) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(NotifyService.class), null, null)).reportTimeout(accountId, e);
				throw e;
			} catch (IOException e) {
				log.error("IOException logging in");
				throw e;
			} catch (RetryExceededException e) {
				log.error("VVMLoginRetryExceededException logging in");
				throw e;
			} catch (BadCredentialsException e) {
				log.error("VVMBadCredentialsException logging in");
				// Only an automatic login discards the stored password after bad credentials;
				// every caught failure is rethrown after logging.
				if (automatic) {
					((AnalyticsTracker) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(AnalyticsTracker.class), null, null)).sendEvent("SYS login bad credentials");
					((CredentialStore) KoinApp.getInstance().koin.rootScope().get(ClassReferences.of(CredentialStore.class), null, null)).remove("commppassword");
				}
				throw e;
			} catch (VoicemailGenericException e) {
				log.error("other VVMException logging in");
				throw e;
			}
		} else {
			log.info("Not actually logging in, " + automatic + " " + userComponent.store.isLoggedOut());
		}
		// Always returns 0, whether or not a login was attempted.
		return 0L;
	}
}
