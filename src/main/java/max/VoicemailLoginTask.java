/*
 * Background work item that logs the voicemail account in to the portal connection. An automatic
 * run only validates the stored token. A non-automatic run acts only when the store reports being
 * logged out; it then logs in with the token, starts notifications, clears some errors and updates
 * work-request flags. Every failure is logged by kind and rethrown.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import java.io.IOException;
import java.net.SocketTimeoutException;

public final class VoicemailLoginTask extends WorkItem {
	public final boolean automatic;
	public VoicemailLoginTask(WorkItemParameters parameters, String name, long idMask, long idUndetermined, boolean automatic) {
		super(parameters, name, idMask, idUndetermined);
		Intrinsics.checkNotNullParameter(parameters, "parameters");
		Intrinsics.checkNotNullParameter(name, "name");
		this.automatic = automatic;
	}
	@Override
	public long doWork() throws IOException, VvmException, MailboxException {
		// When the run is neither automatic nor logged out, nothing happens beyond an info log.
		if (automatic || syncThread.store.isLoggedOut()) {
			try {
				if (automatic) {
					CommPortalConnection store = syncThread.store;
					String str = syncThread.tag;
					// The tag must be non-null, or checkNotNull throws NullPointerException.
					Intrinsics.checkNotNull(str);
					store.validateToken(str);
				} else {
					((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEventWithParam("SYS login", "Type", "Automatic");
					CommPortalConnection store = syncThread.store;
					String str = syncThread.tag;
					Intrinsics.checkNotNull(str);
					store.loginWithToken(str);
					((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).start();
					((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).clearErrors(false, false, true, false);
					account.getWorkRequestManager().applyFlags(1024L, false);
				}
			} catch (SocketTimeoutException e) {
				// SocketTimeoutException is caught before IOException because it is a subclass of
				// it; only a timeout is also reported to NotifyService with the account id.
				log.error("No HTTP connection");
				((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).reportTimeout(accountId, e);
				throw e;
			} catch (IOException e) {
				log.error("IOException logging in");
				throw e;
			} catch (LoginRetryLimitException e) {
				log.error("VVMLoginRetryExceededException logging in");
				throw e;
			} catch (BadCredentialsException e) {
				log.error("VVMBadCredentialsException logging in");
				// Only an automatic run records this event and removes the saved commppassword
				// entry from the credential store.
				if (automatic) {
					((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("SYS login bad credentials");
					((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).remove("commppassword");
				}
				throw e;
			} catch (VvmException e) {
				log.error("other VVMException logging in");
				throw e;
			}
		} else {
			log.info("Not actually logging in, " + automatic + " " + syncThread.store.isLoggedOut());
		}
		// Each catch above rethrows, so 0 is returned only after success or in the skipped case.
		return 0L;
	}
}
