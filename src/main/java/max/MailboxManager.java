/*
 * Keeps the app's single Mailbox in step with the mailbox rows in the database, the device
 * accounts of the app's type, and network connectivity. start must run first: it stores the
 * context and adapter, registers the account listener and both receivers, then calls
 * syncMailboxes. syncMailboxes drops the current mailbox when its row is gone, creates one from
 * the rows when none is held, and makes sure its WorkRequestManager exists. getWorkManager, kick
 * and kickMailbox reach that manager. logIn runs a LoginThread and adopts the mailbox it reports,
 * and onAccountsUpdated deactivates the mailbox once accounts disappear.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentQueryMap;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.Map;
import java.util.Objects;

public final class MailboxManager implements OnAccountsUpdateListener, KoinComponent {
   public static final TaggedLogger LOG = new TaggedLogger(MailboxManager.class);
   /**
    * Resolves the BroadcastSender from Koin on first access; SYNCHRONIZED mode creates it only
    * once even when several threads read it at the same time.
    */
   public final Lazy broadcastManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new MailboxManagerBroadcastSenderProvider(this, null, null));

   public AccountManagerWrapper accountManager;
   public final MailboxManager.ConnectivityChangedReceiver connectivityReceiver = new MailboxManager.ConnectivityChangedReceiver();
   /**
    * Mailbox that a login is in progress for; syncMailboxes keeps the current mailbox when it is
    * this one, and resolveMailboxes clears it.
    */
   public Mailbox loggingInMailbox;
   public final MailboxManager.MailboxChangedReceiver mailboxReceiver = new MailboxManager.MailboxChangedReceiver();
   /**
    * The one mailbox this manager tracks. It is null until syncMailboxes or a reported login sets
    * it, and syncMailboxes clears it once its row is gone.
    */
   public Mailbox mailbox;
   public DatabaseAdapter mailboxStore;

   /**
    * Set by start; the methods that read it throw an uninitialized-property exception when start
    * has not run.
    */
   public AppContext context;

   /**
    * Runs entirely under this manager's lock. A null cursor leaves everything as it was. Otherwise
    * the rows are keyed by _id, and the first step drops the current mailbox when its id is
    * missing. Then, for each row, a mailbox is built if none is held, and its WorkRequestManager
    * is created under its work lock. Only the first row seen while no mailbox is held creates one;
    * later rows reuse it. For example, with rows 5 and 7 and current id 9, mailbox 9 is
    * deactivated and a new mailbox takes whichever id the map yields first.
    */
   public final void syncMailboxes() {
      try {
         synchronized (this) {
            DatabaseAdapter store = this.mailboxStore;
            Intrinsics.checkNotNull(store);
            Cursor cursor = store.queryMailboxes();
            if (cursor != null) {
               try {
                  Map<String, ContentValues> rows = new ContentQueryMap(cursor, "_id", false, null).getRows();
                  Mailbox current = this.mailbox;
                  // Row keys are _id values in string form, so the mailbox id is converted to a
                  // string for the lookup.
                  if (current != null && !rows.containsKey(String.valueOf(current.mailboxId))) {
                     // A mailbox whose login is still in progress is kept even though its row is
                     // missing.
                     if (Intrinsics.areEqual(this.loggingInMailbox, current)) {
                        LOG.info("Not removing mailbox being logged in: " + this.loggingInMailbox);
                     } else {
                        LOG.info("Mailbox no longer needed for ID: " + current.mailboxId);
                        current.deactivate("Account missing");
                        this.mailbox = null;
                     }
                  }

                  for (String idString : rows.keySet()) {
                     Intrinsics.checkNotNullExpressionValue(idString, "idString");
                     // A non-numeric _id makes parseLong throw; the error is rethrown after the
                     // cursor is closed.
                     long id = Long.parseLong(idString);
                     Mailbox target = this.mailbox;
                     if (target == null) {
                        DatabaseAdapter adapter = this.mailboxStore;
                        Intrinsics.checkNotNull(adapter);
                        // The values come from the adapter's getMailboxValues; only the id is
                        // taken from the row being iterated.
                        ContentValues values = adapter.getMailboxValues();
                        Intrinsics.checkNotNull(values);
                        AppContext appContext = this.context;
                        if (appContext == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("context");
                           throw null;
                        }

                        AppContext checkerContext = this.context;
                        if (checkerContext == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("context");
                           throw null;
                        }

                        PasswordExpiryChecker checker = new PasswordExpiryChecker(checkerContext);
                        target = new Mailbox(id, values, this, appContext, checker);
                        this.mailbox = target;
                     }

                     // createWorkRequestManager runs under the mailbox's work lock, nested inside
                     // the manager's lock, and is called once for each row.
                     synchronized (target.getWorkLock()) {
                        target.createWorkRequestManager();
                     }
                  }
               } catch (Throwable error) {
                  // On failure the cursor is closed, and any error from closing it is added to the
                  // original, which is then rethrown; the normal path closes the cursor after the
                  // block.
                  try {
                     throw error;
                  } finally {
                     CloseableKt.closeFinally(cursor, error);
                  }
               }

               CloseableKt.closeFinally(cursor, null);
            }
         }
      } catch (Throwable throwable) {
         // Any throwable, checked or not, is rethrown unchanged through sneakyThrow rather than
         // wrapped.
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Starts managing the engine's mailbox: watches the mailbox rows, the accounts and connectivity,
    * and syncs the mailbox from the stored rows.
    */
   public final void start(AppContext context) {
      this.context = context;
      this.mailboxStore = context.getDatabaseAdapter();
      this.accountManager = new AccountManagerWrapper(context);
      // Passing a null handler delivers callbacks on the main thread, and passing false means the
      // listener is not called straight away with the current accounts.
      this.accountManager.accountManager.addOnAccountsUpdatedListener(this, null, false);
      this.mailboxReceiver.register();
      this.connectivityReceiver.register(context);
      // The sync runs last, once the adapter, listeners and receivers are all in place.
      this.syncMailboxes();
   }

   @Override
   public org.koin.core.Koin getKoin() {
      return KoinJavaComponent.getKoin();
   }

   /** The client through which CallJumper moves the mailbox's calls. */
   public final CallJumpClient getJumpClient() {
      return new CallJumpClient(getWorkManager());
   }

   /**
    * Returns the current mailbox's WorkRequestManager only while ActiveCallId is not -1.
    * Otherwise, or when no mailbox is held, it logs, resyncs once from the database and retries
    * with the same test. It throws AccountMissingException if that retry also fails. The resync
    * also happens when a mailbox is held but ActiveCallId is -1.
    */
   public final WorkRequestManager getWorkManager() {
      try {
         Mailbox current;
         if (ActiveCallId.get() != -1L) {
            current = this.mailbox;
         } else {
            current = null;
         }

         WorkRequestManager manager;
         if (current != null) {
            manager = current.getWorkRequestManager();
         } else {
            LOG.warn("Mailbox not found");
            this.syncMailboxes();
            current = this.mailbox;
            if (current != null && ActiveCallId.get() != -1L) {
               manager = current.getWorkRequestManager();
            } else {
               LOG.warn("Account for mailbox no longer exists");
               throw new AccountMissingException();
            }
         }

         return manager;
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Passes flags and force straight to the current mailbox's WorkRequestManager. With no mailbox
    * or no manager, it only logs an error and does not resync, unlike getWorkManager.
    */
   public final void kick(long flags, boolean force) {
      Mailbox current = this.mailbox;
      if (current != null) {
         WorkRequestManager manager = current.workRequestManager;
         if (manager != null) {
            Intrinsics.checkNotNull(manager);
            manager.applyFlags(flags, force);
         } else {
            Mailbox.log.error("Missing WorkRequestManager for mailbox");
         }
      } else {
         LOG.error("Unable to find mailbox");
      }
   }

   /**
    * Forwards the kick to the mailbox's WorkRequestManager and returns that call's result. With no
    * mailbox or no manager, it reports the not-logged-in password error to kickData's send
    * callback and returns null; that callback must then be non-null, or the null check throws.
    */
   public final SettingsCallbacks kickMailbox(long flags, SettingsCallbacks kickData) {
      Intrinsics.checkNotNullParameter(kickData, "kickData");
      Mailbox current = this.mailbox;
      SettingsCallbacks result = null;
      if (current != null) {
         Intrinsics.checkNotNullParameter(kickData, "kickData");
         String message = "Kick with flags: " + flags + " and data: " + kickData;
         WorkRequestManager manager = current.workRequestManager;
         if (manager != null) {
            Intrinsics.checkNotNull(manager);
            result = manager.kick(flags, kickData);
         } else {
            Mailbox.log.error("Missing WorkRequestManager");
            SettingsCallbacks.SendCallback callback = kickData.getSendCallback();
            Intrinsics.checkNotNull(callback);
            callback.onFailure(current.context.getString(R.string.ERROR_CHANGE_PASSWORD_NOTLOGGEDIN));
         }
      } else {
         LOG.error("Unable to find mailbox");
         SettingsCallbacks.SendCallback callback = kickData.getSendCallback();
         Intrinsics.checkNotNull(callback);
         ContextWrapper appContext = this.context;
         if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
         }

         callback.onFailure(appContext.getString(R.string.ERROR_CHANGE_PASSWORD_NOTLOGGEDIN));
      }

      return result;
   }

   /**
    * An empty password fails at once with ERROR_NO_PASSWORD through the callback, and no thread is
    * started. Otherwise newMailbox is marked as logging in, and a LoginThread performs the login.
    * Each status call from the thread is relayed to callback, and a reported mailbox becomes the
    * current one before callback hears about it.
    */
   public final void logIn(Mailbox newMailbox, String password, final StatusListener callback) {
      Intrinsics.checkNotNullParameter(newMailbox, "newMailbox");
      Intrinsics.checkNotNullParameter(password, "password");
      Intrinsics.checkNotNullParameter(callback, "callback");
      if (password.length() > 0) {
         this.loggingInMailbox = newMailbox;
         AppContext appContext = this.context;
         if (appContext != null) {
            (new LoginThread(appContext, newMailbox, password, new StatusListener() {
               @Override
               public void onStatus(String status, int code) {
                  callback.onStatus(status, code);
               }

               @Override
               public void onMailboxStatus(Mailbox loggedIn, String result) {
                  Intrinsics.checkNotNullParameter(loggedIn, "mailbox");
                  MailboxManager.this.mailbox = loggedIn;
                  callback.onMailboxStatus(loggedIn, result);
               }

               @Override
               public void onStatusCode(int messageId) {
                  callback.onStatusCode(messageId);
               }
            })).start();
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
         }
      } else {
         callback.onStatusCode(R.string.ERROR_NO_PASSWORD);
      }

   }

   /**
    * Loads the mailbox rows keyed by number, then removes the row named by each account of the
    * app's type. Any rows left have no matching account. For each leftover row, the current
    * mailbox is deactivated, whether or not it matches that row, and an AccRemoved broadcast
    * carries that row's mailbox URI. For example, with rows 111 and 222 and one account named 111,
    * only row 222 is broadcast. Cache cleanup and a MAILBOXES_CHANGED broadcast follow.
    */
   @Override
   public void onAccountsUpdated(Account[] accounts) {
      Intrinsics.checkNotNullParameter(accounts, "accounts");
      LOG.info("onAccountsUpdated");
      DatabaseAdapter store = this.mailboxStore;
      // With no adapter set, it logs and returns without querying anything or sending any
      // broadcast.
      if (store == null) {
         LOG.warn("Already shutdown");
         return;
      }

      Intrinsics.checkNotNull(store);
      Cursor cursor = store.queryMailboxes();
      Intrinsics.checkNotNull(cursor);
      ContentQueryMap map;
      try {
         map = new ContentQueryMap(cursor, "number", false, null);
      } catch (Throwable error) {
         try {
            throw error;
         } finally {
            CloseableKt.closeFinally(cursor, error);
         }
      }

      // The cursor is closed before the rows are used; a ContentQueryMap built with keepUpdated
      // set to false has already read every row.
      CloseableKt.closeFinally(cursor, null);
      Map<String, ContentValues> rows = map.getRows();
      for (Account account : accounts) {
         String message = "Account " + account;
         // Only accounts of the app's type protect a row; accounts of other types are ignored.
         if (Intrinsics.areEqual(account.type, AccountTypes.ACCOUNT_TYPE)) {
            rows.remove(account.name);
         }
      }

      for (String number : rows.keySet()) {
         LOG.info("Delete mailbox " + number);
         ContentValues values = rows.get(number);
         Intrinsics.checkNotNull(values);
         Long id = values.getAsLong("_id");
         Intrinsics.checkNotNull(id);
         long mailboxId = id;
         Mailbox current = this.mailbox;
         if (current != null) {
            current.deactivate("Account removed");
         }

         ContextWrapper appContext = this.context;
         if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
         }

         appContext.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AccRemoved",
                 ContentUris.withAppendedId(MailboxUris.MAILBOX_URI, mailboxId)));
      }

      AppContext appContext = this.context;
      if (appContext == null) {
         Intrinsics.throwUninitializedPropertyAccessException("context");
         throw null;
      }

      // Stale cache directories are removed on the cache manager's executor rather than on the
      // thread delivering the account update.
      appContext.getMailboxCacheManager().executor.execute(new Runnable() {
         @Override
         public final void run() {
            MailboxManager.LOG.info("Delete any old cache directories");
            AppContext runContext = MailboxManager.this.context;
            if (runContext == null) {
               Intrinsics.throwUninitializedPropertyAccessException("context");
               throw null;
            }

            runContext.getMailboxCacheManager().removeStaleCaches();
         }
      });
      Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED", MailboxUris.MAILBOX_URI);
      ((BroadcastSender) this.broadcastManager.getValue()).sendBroadcast(intent);
   }

   /**
    * After a login for mailboxNumber, removes every account of the app's type whose name differs,
    * then clears the logging-in mailbox and resyncs. With accounts 111 and 222 and mailboxNumber
    * 222, only 111 is removed. Removal is requested with no callback or handler, so the resync
    * does not wait for it.
    */
   public final void resolveMailboxes(String mailboxNumber) {
      Intrinsics.checkNotNullParameter(mailboxNumber, "mailboxNumber");
      LOG.info("logInResult - resolve mailboxes");
      AccountManagerWrapper wrapper = this.accountManager;
      if (wrapper != null) {
         String type = AccountTypes.ACCOUNT_TYPE;
         Intrinsics.checkNotNullParameter(type, "type");
         Account[] accounts = wrapper.accountManager.getAccountsByType(type);
         Intrinsics.checkNotNullExpressionValue(accounts, "accountManager.getAccountsByType(type)");
         int count = accounts.length;

         for(int i = 0; i < count; ++i) {
            Account account = accounts[i];
            if (!Intrinsics.areEqual(account.name, mailboxNumber)) {
               TaggedLogger log = LOG;
               StringBuilder message = new StringBuilder();
               message.append("Remove old account ");
               message.append(account.name);
               log.warn(message.toString());
               AccountManagerWrapper remover = this.accountManager;
               if (remover != null) {
                  Intrinsics.checkNotNullParameter(account, "account");
                  remover.accountManager.removeAccount(account, null, null);
               } else {
                  Intrinsics.throwUninitializedPropertyAccessException("accountManager");
                  throw null;
               }
            }
         }

         // Clearing this before the sync lets syncMailboxes drop a mailbox that was kept only
         // because its login was in progress.
         this.loggingInMailbox = null;
         this.syncMailboxes();
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("accountManager");
         throw null;
      }
   }

   // Rethrows any throwable without having to declare it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable propagates as it is. The
      // declared RuntimeException return lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }

   /**
    * Handles the connectivity-change broadcast it is constructed with. When NetworkRepository
    * reports a disconnection, the current mailbox's call statuses are pruned with an empty status
    * array. For every matching broadcast, the manager then applies flags 512 without force.
    */
   public final class ConnectivityChangedReceiver extends ActionBroadcastReceiver {
      public ConnectivityChangedReceiver() {
         super("android.net.conn.CONNECTIVITY_CHANGE");
      }

      @Override
      public void onActionReceived(Context context, Intent intent) {
         Intrinsics.checkNotNullParameter(context, "context");
         // A null intent gives a null action, so it never matches and is ignored.
         if (Intrinsics.areEqual(this.getAction(), intent != null ? intent.getAction() : null)) {
            MailboxManager.LOG.info("CONNECTIVITY_ACTION intent received");
            MailboxManager manager = MailboxManager.this;
            Objects.requireNonNull(manager);
            if (((NetworkRepository) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NetworkRepository.class), null, null)).isDisconnected()) {
               MailboxManager.LOG.info("Lost network - ensure we clear out any call status information");
               Mailbox lostMailbox = manager.mailbox;
               if (lostMailbox != null) {
                  WorkRequestManager workManager = lostMailbox.workRequestManager;
                  if (workManager != null) {
                     workManager.pruneCallStatuses(new CallStatus[0]);
                  }
               }
            }

            Mailbox current = manager.mailbox;
            if (current != null) {
               WorkRequestManager workManager = current.workRequestManager;
               if (workManager != null) {
                  Intrinsics.checkNotNull(workManager);
                  workManager.applyFlags(512L, false);
               } else {
                  Mailbox.log.error("Missing WorkRequestManager for mailbox");
               }
            }
         }

      }
   }

   /**
    * Listens locally for MAILBOXES_CHANGED on the scheme and authority of the mailbox content URI,
    * and resyncs the mailbox when it arrives.
    */
   public final class MailboxChangedReceiver extends LocalBroadcastReceiver {
      @Override
      public IntentFilter getIntentFilter() {
         IntentFilter filter = new IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED");
         Uri uri = MailboxUris.MAILBOX_URI;
         Intrinsics.checkNotNullExpressionValue(uri, "Uris.CONTENT_URI");
         filter.addDataScheme(uri.getScheme());
         Intrinsics.checkNotNullExpressionValue(uri, "Uris.CONTENT_URI");
         filter.addDataAuthority(uri.getAuthority(), null);
         filter.addDataPath("", 1);
         return filter;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(intent, "intent");
         if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED", intent.getAction())) {
            MailboxManager manager = MailboxManager.this;
            AppContext appContext = manager.context;
            if (appContext != null) {
               // Replaces mailboxStore with a fresh adapter from the context and opens it. After
               // the sync it is closed quietly, even if the sync throws, and that closed adapter
               // remains in mailboxStore.
               DatabaseAdapter store = appContext.getDatabaseAdapter();
               manager.mailboxStore = store;
               Intrinsics.checkNotNull(store);
               store.open();

               try {
                  manager.syncMailboxes();
               } finally {
                  Closer.closeQuietly(manager.mailboxStore);
               }
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("context");
               throw null;
            }
         }

      }
   }
}
