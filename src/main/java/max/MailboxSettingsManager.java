/*
 * Account-level operations for the current mailbox: reading and writing mailbox settings, sending
 * settings changes to the server, and tearing the account down on logout. Stored values come from
 * DatabaseAdapter or from the live Mailbox held by MailboxManager. Server-side changes are not
 * made here but queued: a request object carrying the caller's callback is passed to kickMailbox,
 * or a bare flag is passed to kick. Collaborators such as PPS data, the class-of-service gate and
 * the server session are resolved from the Koin root scope through synchronized lazies, so each
 * lookup waits until first use. Methods that write or clear mailbox state require a loaded mailbox
 * and throw without one, while the plain getters return null instead.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import androidx.work.WorkManager;

import com.cysadex.engine.AppService;
import com.cysadex.engine.LoggedInBootReceiver;
import com.cysadex.global.App;
import com.cysadex.login.expiration.PasswordExpirationWorker;
import com.cysadex.pjsip.PPSData;

import java.util.Objects;

import us.zoom.sdk.MeetingService;

/**
 * Implementation of {@link AccountInterface}
 */
public final class MailboxSettingsManager implements AccountInterface, KoinComponent {
   /**
    * Used both as the Android Context for intents, services and the alarm manager and as the
    * holder of the meeting processor, SIP manager and push notifier.
    */
   public final MeetingSipCore context;
   /**
    * Holds the live Mailbox, which is null when none is loaded, and receives the kick requests
    * that start mailbox work.
    */
   public final MailboxManager mailboxManager;
   /**
    * Source of the stored mailbox row read by getMailboxValues and of the mailboxes table queried
    * by getMailboxByNumber.
    */
   public final DatabaseAdapter database;
   /**
    * Each lazy resolves one collaborator from Koin on its first getValue and then caches it;
    * SYNCHRONIZED mode makes concurrent first reads share a single resolved instance.
    */
   public final Lazy settingsHolder;
   public final Lazy zoomMeetingLazy;
   public final Lazy ppsDataLazy;
   public final Lazy subscriberLazy;
   public final Lazy versionLazy;

   /**
    * The lookup lambdas get this object as their KoinComponent, so they resolve through getKoin
    * below; no lookup runs until its lazy is first read.
    */
   public MailboxSettingsManager(MeetingSipCore context, MailboxManager mailboxManager, DatabaseAdapter db) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(mailboxManager, "mailboxManager");
      Intrinsics.checkNotNullParameter(db, "db");
      this.context = context;
      this.mailboxManager = mailboxManager;
      this.database = db;
      LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
      settingsHolder = LazyKt.lazy(mode, new MailboxSettingsManagerBrandingUtilsProvider(this, null, null));
      zoomMeetingLazy = LazyKt.lazy(mode, new CallLogoutManagerProvider(this, null, null));
      ppsDataLazy = LazyKt.lazy(mode, new PpsDataLookup(this, null, null));
      subscriberLazy = LazyKt.lazy(mode, new MailboxSettingsManagerCosFeatureGateProvider(this, null, null));
      versionLazy = LazyKt.lazy(mode, new VersionLookup(this, null, null));
   }

   /**
    * Class-of-service gate behind the feature checks in this class, resolved on first call.
    */
   public final CosFeatureGate getSubscriberInfo() {
      return (CosFeatureGate) subscriberLazy.getValue();
   }

   @Override
   public void refreshSettingsIfStale(boolean forced) {
      // i stays 1 when a kick is needed; with forced true the retrieval time is never read.
      int i = 1;
      if (!forced) {
         int stale;
         try {
            if (false) {
               throw (MailboxException) null;
            }
            long lastRetrieval = mailboxManager.getWorkManager().getMainThread().lastSettingsUpdateMs;
            Objects.requireNonNull(context);
            long currentTimeMillis = System.currentTimeMillis();
            Objects.requireNonNull((BrandingUtils) settingsHolder.getValue());
            if (currentTimeMillis <= lastRetrieval + 86400000) {
               stale = 0;
            } else {
               stale = 1;
            }
         } catch (MailboxException ex) {
            LOG.errorWithStack("Unable to retrieve settings retrieval time", ex);
            stale = 1;
         }
         if (stale == 0) {
            i = 0;
         }
      }
      if (i != 0) {
         CommonUtils.logConcatBool("Kick mailbox to download settings, forced:", forced, LOG);
         mailboxManager.kick(16384L, false);
      }
   }

   @Override
   public CallMethod getOutgoingCallType() {
      ContentValues mailboxValues;
      Integer asInteger;
      TaggedLogger logger;
      String message;
      CallMethod outgoingType = null;
      if (getSubscriberInfo().isAnyCallingFeatureEnabled()) {
         mailboxValues = this.getMailboxValues();
         if (mailboxValues != null) {
            asInteger = mailboxValues.getAsInteger("outgoing_type");
         } else {
            asInteger = null;
         }
         CallMethod storedType = null;
         // A missing mailbox row or a missing outgoing_type value leaves storedType null, which
         // takes the same fallback path as an invalid stored type.
         if (asInteger != null) {
            asInteger.intValue();
            storedType = CallMethod.values()[asInteger.intValue()];
         }
         logger = LOG;
         StringBuilder builder = new StringBuilder();
         builder.append("Mailbox has outgoing call type of ");
         builder.append(storedType);
         message = builder.toString();
         logger.info(message);
         if (storedType == null || !storedType.isValid()) {
            logger = LOG;
            StringBuilder invalidBuilder = new StringBuilder();
            invalidBuilder.append("OutgoingType ");
            invalidBuilder.append(storedType);
            invalidBuilder.append(" in mailbox is not valid");
            logger.info(invalidBuilder.toString());
            // Falls back to the first valid entry in CallMethod order. It is written back so
            // later calls read a valid stored type; if none is valid, null is returned and nothing
            // is stored.
            CallMethod[] candidates = CallMethod.values();
            int count = candidates.length;
            int index = 0;
            CallMethod validType;
            while (true) {
               validType = null;
               if (index >= count) {
                  break;
               }
               CallMethod candidate = candidates[index];
               if (candidate.isValid()) {
                  validType = candidate;
                  break;
               }
               ++index;
            }
            outgoingType = validType;
            if (validType != null) {
               LOG.info("Updating mailbox with outgoing type of ".concat(String.valueOf(validType)));
               mailboxValues = new ContentValues(1);
               Intrinsics.checkNotNull(validType);
               // Stored as the ordinal, matching how it is read back above, so reordering the
               // CallMethod constants would change the meaning of values already stored.
               mailboxValues.put("outgoing_type", Integer.valueOf(validType.ordinal()));
               // Goes through updateMailboxValues, so this path needs a loaded mailbox and throws
               // without one.
               this.updateMailboxValues(mailboxValues);
               outgoingType = validType;
            }
         } else {
            outgoingType = storedType;
         }
      }
      LOG.info("Using outgoing call type " + outgoingType);
      return outgoingType;
   }

   @Override
   public ContentValues getMailboxValues() {
      return database.getMailboxValues();
   }

   @Override
   public void updateMailboxValues(ContentValues values) {
      Intrinsics.checkNotNullParameter(values, "values");
      Mailbox mailbox = mailboxManager.mailbox;
      Intrinsics.checkNotNull(mailbox);
      mailbox.saveValues(values);
      // The user's business-SIM choice (first run or calling options) takes over the phone's calls,
      // or leaves them alone, from the next call on, as finishLogin does at login.
      if (values.containsKey("native_voice_enabled")) {
         ((NativeCallInterceptor) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeCallInterceptor.class), null, null))
               .setNativeCallInterception(getSubscriberInfo().isNativeVoiceActive() && values.getAsBoolean("native_voice_enabled"));
      }
   }

   @Override
   public void uploadAvatar(String newAvatar, SettingsCallbacks.SendCallback callback) {
      Intrinsics.checkNotNullParameter(newAvatar, "newAvatar");
      Intrinsics.checkNotNullParameter(callback, "callback");
      if (this.getSubscriberInfo().isEmergencyAllowed()) {
         AvatarUploadRequest request = new AvatarUploadRequest();
         Intrinsics.checkNotNullParameter(newAvatar, "newAvatar");
         request.avatar = newAvatar;
         request.setCallback(callback);
         mailboxManager.kickMailbox(268435456L, request);
      } else {
         LOG.info("Meeting not enabled for subscriber - skipping avatar upload to EAS");
      }
   }


   @Override
   public boolean isPrimaryPhoneEnabled() {
      boolean primaryPhoneSetting;
      PPSData data = ((PpsDataStore) ppsDataLazy.getValue()).getPpsData();
      if (data != null && !data.userCanSetPrimaryPhone) {
         primaryPhoneSetting = data.primaryPhoneSetting;
      } else {
         ContactValuesReader reader = ContactValuesReader.INSTANCE;
         ContentValues mailboxValues = getMailboxValues();
         Intrinsics.checkNotNull(mailboxValues);
         primaryPhoneSetting = reader.getBoolean(mailboxValues, "incoming_primary_phone", false);
      }
      return primaryPhoneSetting;
   }

   @Override
   public void changeOutgoingCallerId(OutgoingCallerIdOption outgoingCallerId, SettingsCallbacks.SendCallback callback) {
      Intrinsics.checkNotNullParameter(outgoingCallerId, "outgoingCallerId");
      Intrinsics.checkNotNullParameter(callback, "callback");
      StringBuilder builder = new StringBuilder();
      builder.append("Change outgoing caller id to ");
      builder.append(outgoingCallerId);
      String message = builder.toString();
      SettingsUpdateRequest request = new SettingsUpdateRequest();
      Intrinsics.checkNotNullParameter(outgoingCallerId, "<set-?>");
      request.outgoingCallerId = outgoingCallerId;
      request.setCallback(callback);
      mailboxManager.kickMailbox(8589934592L, request);
   }

   @Override
   public String getDisplayName() {
      Mailbox mailbox = mailboxManager.mailbox;
      String displayName;
      if (mailbox != null) {
         displayName = mailbox.cachedValues.getAsString("display_name");
      } else {
         displayName = null;
      }
      return displayName;
   }

   @Override
   public Koin getKoin() {
      return KoinJavaComponent.getKoin();
   }

   @Override
   public String getWebCollabToken() {
      Mailbox mailbox = mailboxManager.mailbox;
      String token;
      if (mailbox != null) {
         token = mailbox.cachedValues.getAsString("web_collab_token");
      } else {
         token = null;
      }
      return token;
   }

   @Override
   public void refreshAccount() {
      MailboxCacheManager cacheManager = this.context.pushNotifier;
      cacheManager.executor.execute(new CacheRefreshTask(cacheManager));
   }

   @Override
   public void changePassword(String oldPassword, String newPassword, SettingsCallbacks.SendCallback callback) {
      Intrinsics.checkNotNullParameter(oldPassword, "oldPassword");
      Intrinsics.checkNotNullParameter(newPassword, "newPassword");
      Intrinsics.checkNotNullParameter(callback, "callback");
      ChangePasswordParams params = new ChangePasswordParams(null, null, 3);
      Intrinsics.checkNotNullParameter(oldPassword, "<set-?>");
      params.oldPassword = oldPassword;
      Intrinsics.checkNotNullParameter(newPassword, "<set-?>");
      params.newPassword = newPassword;
      params.type = callback;
      mailboxManager.kickMailbox(8192L, params);
   }

   @Override
   public boolean hasCrmServices() {
      PPSData data = ((PpsDataStore) ppsDataLazy.getValue()).getPpsData();
      boolean hasServices = false;
      if (data != null) {
         CrmService[] crmServices = data.crmServices;
         if (crmServices != null && crmServices.length != 0) {
            hasServices = true;
         }
      }
      return hasServices;
   }

   @Override
   public void clearZoomIdentity() {
      LOG.info("Resetting Zoom user ID and token");
      Mailbox mailbox = mailboxManager.mailbox;
      Intrinsics.checkNotNull(mailbox);
      mailbox.cachedValues.putNull("web_collab_id");
      mailbox.cachedValues.putNull("web_collab_token");
   }

   /**
    * Picks the logout path from the current activity. In a meeting, it logs out through a meeting
    * listener. In a call, it waits for the call to end. When idle, it notifies after 1.5 s on the main thread.
    */
   @Override
   public void logoutFromZoom(LogoutReason logoutReason) {
      Intrinsics.checkNotNullParameter(logoutReason, "logoutReason");
      CallLogoutManager value = (CallLogoutManager) zoomMeetingLazy.getValue();
      MeetingSipCore core = context;
      Objects.requireNonNull(value);
      Intrinsics.checkNotNullParameter(core, "context");
      Intrinsics.checkNotNullParameter(logoutReason, "logoutReason");
      MeetingManager meetingManager = core.meetingProcessor;
      // A listener is added only when none is pending, so repeated calls during one meeting keep
      // the first logout reason.
      if (meetingManager != null && meetingManager.isInMeeting()) {
         if (CallLogoutManager.meetingListener == null) {
            MeetingService meetingService = ZoomSdkManager.Companion.getInstance().zoomSdkWrapper.zoomSdk.getMeetingService();
            Intrinsics.checkNotNull(meetingService);
            meetingService.addListener(CallLogoutManager.meetingListener = new ZoomLogoutListener(value, core, logoutReason, meetingService));
         }
      } else {
         QualityNotifier sipManager = core.getSipManager();
         if (sipManager != null && sipManager.isCallInProgress()) {
            // The static receiver field likewise keeps at most one logout waiting for the call
            // to end.
            if (CallLogoutManager.activeLogoutReceiver == null) {
               (CallLogoutManager.activeLogoutReceiver = value.new LogoutCallReceiver(core, logoutReason)).register();
            }
         } else {
            new Handler(Looper.getMainLooper()).postDelayed(new LogoutNotifier(value, logoutReason, core), 1500L);
         }
      }
   }

   @Override
   public void logOut(String reason) {
      Intrinsics.checkNotNullParameter(reason, "reason");
      ContactPermission permission = ContactPermission.LOGOUT;
      Intrinsics.checkNotNullParameter(permission, "permission");
      int i;
      if (ActivityManager.isUserAMonkey()) {
         String key;
         StringBuilder builder = new StringBuilder();
         // The flag key is "Banana-" followed by the permission name, here "Banana-LOGOUT".
         builder.append("Banana-");
         builder.append(permission.name());
         key = builder.toString();
         Intrinsics.checkNotNullParameter(key, "key");
         if (!AccountTypes.getSharedPreferences().getBoolean(key, false)) {
            i = 1;
         } else {
            i = 0;
         }
      } else {
         i = 0;
      }
      // Automated monkey runs only log out when the matching flag is set
      if (i != 0) {
         return;
      }
      LOG.info("Log out account");
      BrandingUtils resourceHolder = (BrandingUtils) this.settingsHolder.getValue();
      Objects.requireNonNull(resourceHolder);
      // These static flags are set before the teardown and are not reset anywhere in this method.
      ContactsSyncer.exitRequested = true;
      LargeBgContactManager manager = LargeBgContactManager.INSTANCE;
      LargeBgContactManager.largeContactsDisabled = true;
      NativeCallInterceptor interceptor = (NativeCallInterceptor) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NativeCallInterceptor.class), null, null);
      Objects.requireNonNull(interceptor);
      NativeCallInterceptor.LOGGER.info("Stop all interceptions on logout");
      // Interception is switched fully off and LoggedInBootReceiver is disabled;
      // updateMailboxValues is where interception can be turned back on.
      interceptor.setNativeCallInterception(false);
      interceptor.setMiscReceiverEnabled(false);
      interceptor.setImShutdownEnabled(false);
      interceptor.setComponentsEnabled(new Object[]{LoggedInBootReceiver.class}, false);
      MeetingManager meetingManager = this.context.meetingProcessor;
      if (meetingManager != null) {
         meetingManager.unregisterListeners();
      }

      // The unregister intent is sent only when VoIP calling is enabled, while the IM logout and
      // logged-out intents are sent in every case, in that order after it.
      if (getSubscriberInfo().isVoipCallingEnabled()) {
         Intent unregisterIntent = new Intent(this.context, AppService.class);
         unregisterIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER_AND_CLEAR_PPS_DATA");
         this.context.startService(unregisterIntent);
      }

      Intent logoutIntent = new Intent(this.context, AppService.class);
      logoutIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT");
      this.context.startService(logoutIntent);

      Intent loggedOutIntent = new Intent(this.context, AppService.class);
      loggedOutIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.LOGGED_OUT");
      this.context.startService(loggedOutIntent);

      AccountTypes.remove("current_tab");
      ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("Logout");
      // With a live mailbox, its threads, session and caches are torn down in place. Without one,
      // a sign-in request is raised for the stored mailbox number instead.
      Mailbox mailbox = mailboxManager.mailbox;
      if (mailbox != null) {
         MessageList messageList = this.context.getContactsHolder();
         Intrinsics.checkNotNullParameter(messageList, "messageList");
         Mailbox.log.info("Logout " + mailbox);
         // Worker threads are stopped and the auth token is invalidated before the server session
         // is logged out and dropped.
         WorkRequestManager workManager = mailbox.workRequestManager;
         if (workManager != null) {
            workManager.killAllThreads(false);
         }
         mailbox.invalidateAuthToken(true, false);
         CommPortalConnection serverSession = mailbox.serverConnection;
         if (serverSession != null) {
            // Holding the connection's lock makes the server logout and the clearing of
            // serverConnection one step for any code that locks the same object.
            synchronized (serverSession) {
               serverSession.logout(serverSession.getSessionId(), reason);
               mailbox.serverConnection = null;
            }
         }
         mailbox.resetSyncTimes();
         mailbox.pendingSyncId = null;
         messageList.syncMessageList(1, true);
         ((CallLogService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallLogService.class), null, null)).clear();
         NotificationController notificationController = mailbox.context.getSdkService();
         Objects.requireNonNull(notificationController);
         ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).stop();
         ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).reset();
         ((PresenceCleaner) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PresenceCleaner.class), null, null)).clear();
         SyncStateCleaner syncStateCleaner = (SyncStateCleaner) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SyncStateCleaner.class), null, null);
         // The cleaner's lock is held across the clear and the unpause, so code using the same
         // lock sees both changes together.
         synchronized (syncStateCleaner) {
            syncStateCleaner.clear();
            syncStateCleaner.paused = false;
         }
         ChatCleanerBase chatCleaner = (ChatCleaner) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ChatCleaner.class), null, null);
         synchronized (chatCleaner) {
            chatCleaner.clear();
         }
         ((RegistrationRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RegistrationRepository.class), null, null)).clearMailboxes();
         ((MailboxProfileSender) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(MailboxProfileSender.class), null, null)).clearMailboxes();
         StatusHandler statusHandler = notificationController.statusHandler;
         Intrinsics.checkNotNull(statusHandler);
         statusHandler.clear();
      } else {
         ContentValues values = getMailboxValues();
         if (values != null) {
            String asString = values.getAsString("number");
            PpsAuthReporter cleaner = (PpsAuthReporter) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsAuthReporter.class), null, null);
            // A missing "number" value throws here instead of passing null to the reporter.
            Intrinsics.checkNotNullExpressionValue(asString, "mailboxNumber");
            cleaner.requirePassword(asString, true, PpsAuthReporter.Reason.UNKNOWN_MAILBOX);
         }
      }
      // The stored mailbox id becomes -1 and FirstLogin becomes true, and the avatar, MCC/MNC and
      // has-logged-in entries are removed along with the call-over-network keys below.
      AccountTypes.putLong("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MailboxId", -1L);
      AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.FirstLogin", true);
      AccountTypes.remove("avatarPath");
      AccountTypes.remove("avatarHash");
      AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MccMncValues");
      AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn");
      CallSettings.Companion callSettings = CallSettings.Companion;
      CallSettings.CallOverNetwork[] availabilities = CallSettings.CallOverNetwork.values();
      // The keys of both CallOverNetwork values are removed.
      for (int index = 0; index < 2; index++) {
         AccountTypes.remove(availabilities[index].getSettingKey());
      }
      AppService appService = AppService.instance;
      Context appContext = this.context;
      Intrinsics.checkNotNullParameter(appContext, "context");
      // cancel matches alarms by an equal PendingIntent, so the intent is rebuilt for AppService
      // with request code 0; the service itself is stopped right after.
      Object systemService = appContext.getSystemService(AlarmManager.class);
      Intrinsics.checkNotNull(systemService);
      ((AlarmManager) systemService)
              .cancel(PendingIntent.getService(appContext, 0, new Intent(appContext, AppService.class), 134217728));
      appContext.stopService(new Intent(appContext, AppService.class));
      LOG.info("Cancel password expiration check due to user logging out");
      PasswordExpirationWorker.Companion.getLog().info("Password expiration notification check is canceled");
      // Cancels all work queued under the unique name "WORK_PASSWORD_EXPIRY".
      WorkManager.getInstance(App.get()).cancelUniqueWork("WORK_PASSWORD_EXPIRY");
      // The stored expiry data and any password notification are cleared once the expiry work has
      // been cancelled.
      new ExpirationPreferences().clearExpiry();
      new PasswordExpiryNotifier(this.context).clearPasswordNotification();
   }

   @Override
   public void requestMailboxSync() {
      mailboxManager.kick(8388608L, false);
   }

   @Override
   public ContentValues getMailboxByNumber(String mailboxNumber) {
      Intrinsics.checkNotNullParameter(mailboxNumber, "mailboxNumber");
      DatabaseAdapter database = this.database;
      Objects.requireNonNull(database);
      Intrinsics.checkNotNullParameter(mailboxNumber, "mailboxNumber");
      ContactValuesReader reader = ContactValuesReader.INSTANCE;
      SQLiteDatabase db = database.getWritableDatabase();
      // A null database throws UninitializedPropertyAccessException naming db.
      if (db == null) {
         Intrinsics.throwUninitializedPropertyAccessException("db");
         throw null;
      }
      return reader.readValues(db.query("mailboxes", null, "number=?", new String[]{mailboxNumber}, null, null, null));
   }

   @Override
   public void setShowStt(boolean showStt) {
      ContentValues values = new ContentValues(2);
      values.put("client_changed_show_stt", true);
      values.put("show_stt", showStt);
      Mailbox mailbox = mailboxManager.mailbox;
      Intrinsics.checkNotNull(mailbox);
      mailbox.saveValues(values);
      mailboxManager.kick(16L, false);
   }

   @Override
   public BcmState getVoicemailConfig() throws MailboxException {
      return mailboxManager.getWorkManager().getMainThread().bcmState;
   }

   @Override
   public void changeSecurityEmail(String newSecurityEmail, boolean allowEmailLogin, String password, SettingsCallbacks.SendCallback callback) {
      Intrinsics.checkNotNullParameter(newSecurityEmail, "newSecurityEmail");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(callback, "callback");
      SecurityEmailRequest request = new SecurityEmailRequest();
      ProtocolVersion version = new ProtocolVersion("9.6.10");
      Intrinsics.checkNotNullParameter(newSecurityEmail, "newSecurityEmail");
      request.securityEmail = newSecurityEmail;
      request.allowEmailLogin = allowEmailLogin;
      if (((CommPortalSession) versionLazy.getValue()).isVersionAtLeast(version)) {
         Intrinsics.checkNotNullParameter(password, "<set-?>");
         request.password = password;
      }

      request.setCallback(callback);
      mailboxManager.kickMailbox(134217728L, request);
   }

   @Override
   public String getAccountAddress() {
      Mailbox mailbox = mailboxManager.mailbox;
      String address;
      if (mailbox != null) {
         address = mailbox.getServerConnection().host;
      } else {
         address = null;
      }
      return address;
   }

   @Override
   public boolean isCometPollingAllowed() {
      boolean allowed = false;

      try {
         Mailbox mailbox = mailboxManager.mailbox;
         if (mailbox != null) {
            allowed = mailbox.getWorkRequestManager().getMainThread().isSyncEnabled(15);
         }
      } catch (Exception ex) {
         LOG.errorWithStack("Failed to check whether COMET polling allowed", ex);
      }

      return allowed;
   }

   @Override
   public String getUsername() {
      Mailbox mailbox = mailboxManager.mailbox;
      String mailboxNumber;
      if (mailbox != null) {
         mailboxNumber = mailbox.mailboxNumber;
      } else {
         mailboxNumber = null;
      }
      return mailboxNumber;
   }

   @Override
   public void requestCometSync() {
      mailboxManager.kick(8388608L, false);
   }

   @Override
   public void ensureLoggedIn() throws MailboxException {
      Mailbox mailbox = mailboxManager.mailbox;
      if (mailbox == null) {
         throw new AccountMissingHandler();
      }
      // Throws AccountLoginHandler or AccountMissingHandler when the mailbox cannot work.
      mailbox.getWorkRequestManager();
   }

   @Override
   public void onCriticalError() {
      // Kick flag 262144 runs UploadCriticalErrorToSasWorkItem (work flag 4194304).
      mailboxManager.kick(262144L, false);
   }

   /** Called by the main sync thread as it exits. */
   public void onSyncThreadExit(MailboxSyncThread thread) {
      // Only logs the exiting thread; no state changes here.
      LOG.info("Main sync thread exited: " + thread);
   }

   /**
    * Tagged logger shared by all methods of this class.
    */
   public static final TaggedLogger LOG = new TaggedLogger(MailboxSettingsManager.class);

}
