/*
 * Resolves eight notification providers from the Koin root scope in a fixed order; that order is
 * the precedence refresh uses when it picks a notification. If no provider builds one, refresh
 * asks the registration repository's entry for one, passing an extra true flag. In legacy priority
 * mode, a broadcast receiver registered in the constructor updates the shared priority field from
 * the keyguard state and asks the SDK service to refresh this handler. Each refresh then applies
 * that priority to the result. Refresh stores the result in the inherited notification and
 * hasNotification fields.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Objects;

/** Builds the ongoing notification from the first provider that offers one and, where the legacy
    priority is used, lowers its priority while the keyguard is locked. */
public final class OngoingNotificationHandler extends EngineNotification implements KoinComponent {
	public static final TaggedLogger LOG = new TaggedLogger(OngoingNotificationHandler.class);

	/**
	 * Resolved from the Koin root scope on the first getValue call; SYNCHRONIZED mode makes
	 * concurrent first calls share one resolution.
	 */
	public final Lazy notificationManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
		        @Override
		        public final Object invoke() {
			        return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
			    }
	});
	public final MailboxNotificationManager[] providers;
	public final ReceiverHandle keyguardReceiver;
	public final boolean useLegacyPriority;
	/**
	 * Starts at 0, the default priority. Only the keyguard receiver writes it, and refresh reads
	 * it.
	 */
	public int priority;
	public final ChannelKind channelKind;

	public OngoingNotificationHandler(AppContext context) {
		super(context);
		// The array index is the precedence: refresh takes the first provider, from index 0
		// upward, whose entry builds a notification.
		MailboxNotificationManager[] mailboxNotificationManagerArr = new MailboxNotificationManager[8];
		mailboxNotificationManagerArr[0] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallNotificationManager.class), null, null);
		mailboxNotificationManagerArr[1] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null);
		mailboxNotificationManagerArr[2] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsAuthReporter.class), null, null);
		mailboxNotificationManagerArr[3] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null);
		mailboxNotificationManagerArr[4] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MessageNotificationManager.class), null, null);
		mailboxNotificationManagerArr[5] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ChatNotificationManager.class), null, null);
		mailboxNotificationManagerArr[6] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(VoicemailNotificationManager.class), null, null);
		mailboxNotificationManagerArr[7] = (MailboxNotificationManager) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxProfileSender.class), null, null);
		this.providers = mailboxNotificationManagerArr;
		// Legacy priority is used only when AppSettings.INSTANCE.isEnabled() returns false; that
		// choice is fixed for the handler's lifetime.
		this.useLegacyPriority = !AppSettings.INSTANCE.isEnabled();
		this.keyguardReceiver = new ReceiverHandle() {
			@Override
			public IntentFilter getIntentFilter() {
				// Each of these screen and user actions can come with a keyguard lock or unlock,
				// so any of them triggers a recheck.
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.SCREEN_OFF");
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.USER_PRESENT");
				filter.addAction("android.intent.action.USER_BACKGROUND");
				filter.addAction("android.intent.action.USER_FOREGROUND");
				return filter;
		    }

			@Override
			public void onReceive(Context receivedContext, Intent intent) {
		        KeyguardManager km;
		        if (useLegacyPriority) {
		            String action = intent.getAction();
		            km = (KeyguardManager) receivedContext.getSystemService(KeyguardManager.class);
		            int oldPriority = priority;
		            // -2 is the minimum notification priority, 0 the default one
		            priority = km.isKeyguardLocked() ? -2 : 0;
		            // A line is logged on every matching broadcast, even when the priority stays
		            // the same.
		            if (priority == -2) {
		                OngoingNotificationHandler.LOG.info("Change ongoing notification priority to min (action " + action + ")");
		            } else {
		                OngoingNotificationHandler.LOG.info("Change ongoing notification priority to default (action " + action + ")");
		            }
		            // For example, a SCREEN_OFF broadcast while locked moves priority from 0 to -2
		            // and triggers a refresh; a second locked broadcast leaves it at -2 and does
		            // nothing.
		            if (oldPriority != priority) {
		                context.getSdkService().refreshNotification(OngoingNotificationHandler.this);
		            }
		        }
		    } };
		// The receiver is registered only in legacy mode, because it has nothing to do otherwise.
		if (this.useLegacyPriority) {
			this.keyguardReceiver.register(context);
		}
		this.channelKind = ChannelKind.ONGOING;
	}

	@Override
	public void refresh() {
		Notification notification = null;
		// Forces the lazy lookup and throws NullPointerException if Koin returned null; the value
		// itself is not used.
		Objects.requireNonNull((BrandingUtils) this.notificationManager.getValue());
		// A provider with no mailbox entry is skipped. An entry whose build returns null lets the
		// later providers try.
		for (MailboxNotificationManager provider : this.providers) {
			MailboxNotificationManager.MailboxEntry source = provider.getMailbox();
			if (source != null) {
				notification = source.buildNotification(this.context);
				if (notification != null) {
					break;
				}
			}
		}
		// Fallback when no provider offers a notification. It is used only if the registration
		// repository's current entry is a RegistrationRepository.Entry.
		if (notification == null) {
			Objects.requireNonNull((BrandingUtils) this.notificationManager.getValue());
			// RegistrationRepository is also provider index 3. The fallback calls it again through
			// the overload that takes the extra true argument.
			MailboxNotificationManager.MailboxEntry current = ((RegistrationRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null)).getMailbox();
			RegistrationRepository.Entry registrationSource = current instanceof RegistrationRepository.Entry ? (RegistrationRepository.Entry) current : null;
			if (registrationSource != null) {
				notification = registrationSource.buildNotification(this.context, true);
			}
		}
		// The priority is stamped only when a notification exists and legacy mode is on; otherwise
		// the provider's own priority stays.
		if (!(notification == null || !this.useLegacyPriority)) {
			notification.priority = this.priority;
		}
		this.notification = notification;
		// When neither the providers nor the fallback gave a notification, both fields report that
		// there is none.
		this.hasNotification = notification != null;
	}

	@Override
	public ChannelKind getChannelKind() {
		return channelKind;
	}

	@Override
	public Koin getKoin() {
		// The global Koin instance. The lazy notificationManager lookup reaches it through this
		// method.
		return KoinJavaComponent.getKoin();
	}
}
