/*
 * Holds one mailbox's cached database row and the objects built from it. These are a server
 * connection made on first use, a work request manager whose threads do the syncing, and
 * subscriber service objects that share one command context. workLock guards the creation and
 * teardown of the work request manager. createWorkRequestManager needs a cached auth token, and
 * without one it asks the reporter to require a password. saveToDatabase and setMailboxId keep the
 * id in step with the database row and re-register this object with its MailboxManager. deactivate
 * stops the threads, logs out, closes the store and clears the shared caches.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentValues
import java.io.IOException

/**
 * A mailbox together with the state needed to talk to its server.
 */
class Mailbox(
    mailboxId: Long,
    cachedValues: ContentValues,
    private val manager: MailboxManager,
    context: AppContext,
    passwordExpirationHelper: PasswordExpiryChecker
) : KoinComponent {
    /** The cached values row fetched from the database */
    @JvmField
    val cachedValues: ContentValues = cachedValues

    /**
     * This is the application context, used for the database adapter, account lookups and creating
     * the connection and the sync manager.
     */
    @JvmField
    val context: AppContext

    /**
     * It is built on the first call to getServerConnection. deactivate clears it after logout,
     * while holding the connection's own lock.
     */
    @JvmField
    var serverConnection: CommPortalConnection? = null

    /**
     * It stays null until createWorkRequestManager finds an auth token. stopWorkRequests detaches
     * it and sets it back to null.
     */
    @JvmField
    var workRequestManager: WorkRequestManager? = null

    /**
     * getWorkRequestManager holds this lock while checking and creating the manager, and
     * stopWorkRequests holds it while detaching the manager.
     */
    val workLock = Any()

    /**
     * The mailbox id associated with this mailbox object. This value may be changed if the
     * actual mailbox id of the mailbox changes.
     */
    @JvmField
    var mailboxId: Long

    /**
     * The id passed on to a newly created WorkRequestManager, or null if there is none.
     */
    @JvmField
    var pendingSyncId: Long? = null

    @JvmField
    var pendingNumber: String? = null

    @JvmField
    var pendingWorkRequests: MutableList<CallListEntry>? = null

    /**
     * The database adapter.
     */
    @JvmField
    val mailboxStore: DatabaseAdapter

    /**
     * The mailbox number.
     */
    @JvmField
    val mailboxNumber: String

    /**
     * The subscriber information objects associated with this mailbox
     */
    val subscriberInformation: MailboxServices

    /**
     * The contacts and indications service instances, shared by this mailbox's sync threads.
     */
    val serviceInstances: ServiceInstances
    @JvmField
    val authLock = Any()

    /**
     * Every service object shares one CommandContext for this number, except SubscriberSession,
     * which gets its own.
     */
    init {
        log.info("Create Mailbox: $mailboxId with: $cachedValues")
        this.mailboxId = mailboxId
        this.context = context
        // The row must have a number value. If it is missing, !! throws here, before any service
        // object exists.
        this.mailboxNumber = cachedValues.getAsString("number")!!
        // The salt is set globally, so the number of the most recently constructed Mailbox is the
        // one in effect.
        PrivacyHasher.salt = mailboxNumber
        mailboxStore = context.getDatabaseAdapter()

        // display_name may be null, and it is passed on as-is as the analytics user id.
        val analyticsTracker = GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker
        analyticsTracker.setUserId(cachedValues.getAsString("display_name"))

        val commandContext = CommandContext(context, mailboxNumber)
        val subscriberBcmSettings = SubscriberBcmSettings(commandContext)
        subscriberInformation = MailboxServices(
            subscriberBcmSettings,
            ClassOfService(commandContext, subscriberBcmSettings, passwordExpirationHelper),
            CallTransferSubscriberAPI(commandContext),
            CombinedBaseInformation(commandContext),
            PasswordStatusSubscriber(commandContext, passwordExpirationHelper),
            SubscriberCollaborationSettings(commandContext),
            BusinessGroupSubscriber(commandContext),
            BusinessGroupDialingPlan(commandContext),
            SubscriberSession(
                CommandContext(context, mailboxNumber)
            )
        )
        // Both instances share commandContext with the subscriber services above.
        serviceInstances = ServiceInstances(
            SiSession("Msph_Subscriber_Contacts", commandContext),
            IndicationDataCommand("Msph_Subscriber_Indications", commandContext)
        )
    }

    /**
     * Saves this mailbox record to the database.
     */
    fun saveToDatabase() {
        log.info("Mailbox data $cachedValues")
        val db = mailboxStore.writableDatabase
        // The row id returned by insert goes to setMailboxId. That method does nothing if the id
        // is unchanged, and otherwise re-registers this object with the manager.
        setMailboxId(db.insert(
            "mailboxes",
            "number",
            cachedValues
        ))
    }

    /**
     * Order matters here. The sync threads are stopped and waited for first, so they have exited
     * before the session is logged out and the manager's store is closed. After that, each shared
     * cache tied to the mailbox is cleared.
     */
    fun deactivate(reason: String?) {
        stopWorkRequests(true)
        // The field is copied to a local so that the null check and the lock both use the same
        // object.
        val connection = serverConnection
        if (connection != null) {
            // Logout and clearing the field happen together under the connection's lock. A later
            // getServerConnection then builds a new connection.
            synchronized(connection) {
                connection.logout(connection.sessionId, reason)
                serverConnection = null
            }
        }
        // This closes the store held by the MailboxManager, and !! throws if the manager has none.
        manager.mailboxStore!!.close()
        // Dropping the queued priority id stops a later createWorkRequestManager from passing it
        // on again.
        pendingSyncId = null

        // These cache resets each go through a component fetched from the global Koin context, one
        // after another.
        val ppsAuthReporter = GlobalContext.get().get(PpsAuthReporter::class, null, null) as PpsAuthReporter
        ppsAuthReporter.clear()

        val accountCache = GlobalContext.get().get(AccountCache::class, null, null) as AccountCache
        accountCache.clear()

        val sessionCache = GlobalContext.get().get(SessionCache::class, null, null) as SessionCache
        sessionCache.clear()

        val mailboxStateCache = GlobalContext.get().get(MailboxStateCache::class, null, null) as MailboxStateCache
        mailboxStateCache.clear()

        val notifyService = GlobalContext.get().get(NotifyService::class, null, null) as NotifyService
        notifyService.clear()

        val registrationRepository =
            GlobalContext.get().get(RegistrationRepository::class, null, null) as RegistrationRepository
        registrationRepository.clearMailboxes()

        val callLogService = GlobalContext.get().get(CallLogService::class, null, null) as CallLogService
        callLogService.clear()

        val mailboxProfileSender = GlobalContext.get().get(MailboxProfileSender::class, null, null) as MailboxProfileSender
        mailboxProfileSender.clearMailboxes()
    }

    /**
     * Invalidate the local copy of the PAT for this mailbox. If blocked is true it also
     * reports the account as blocked.
     *
     * @param immediateFailure whether to report the failure immediately
     * @param isBlocked whether the account is blocked
     */
    fun invalidateAuthToken(immediateFailure: Boolean, isBlocked: Boolean) {
        // Both branches report PAT_LOST as the reason.
        val logReason = PpsAuthReporter.Reason.PAT_LOST

        log.info("Discard auth token")
        val manager = AccountManager.get(context)
        val account = Account(mailboxNumber, AccountTypes.ACCOUNT_TYPE)
        // peekAuthToken reads the cached token without prompting. That token is then marked
        // invalid, so the next request for a token cannot reuse it.
        manager.invalidateAuthToken(AccountTypes.ACCOUNT_TYPE, manager.peekAuthToken(account, AccountTypes.ACCOUNT_TYPE))
        if (isBlocked) {
            log.info("Sending account blocked intent")
            val ppsAuthReporter = GlobalContext.get().get(PpsAuthReporter::class, null, null) as PpsAuthReporter
            // The event is built, flagged as blocked and reported under the reporter's lock, and
            // user_driven_logout is reset to false in the same block.
            synchronized(ppsAuthReporter) {
                val event = ppsAuthReporter.Event(mailboxNumber, false, logReason)
                event.accountBlocked = true
                ppsAuthReporter.report(event)
                AccountTypes.putBoolean("user_driven_logout", false)
            }
        } else {
            // When the account is not blocked, the reporter is asked to require a password, with
            // the timing given by immediateFailure.
            val ppsAuthReporter = GlobalContext.get().get(PpsAuthReporter::class, null, null) as PpsAuthReporter
            ppsAuthReporter.requirePassword(mailboxNumber, immediateFailure, logReason)
        }
    }

    /**
     * curr_host is preferred, with host as the fallback when it is null. The connection is reused
     * until deactivate clears it.
     */
    fun getServerConnection(): CommPortalConnection {
        if (serverConnection == null) {
            var current = cachedValues.getAsString("curr_host")
            if (current == null) {
                current = cachedValues.getAsString("host")
            }

            val protocol = CommPortalConnection.LOGGER
            serverConnection = CommPortalConnection(
                context,
                this,
                current,
                cachedValues.getAsString("cust"),
                mailboxNumber
            )
        }

        return serverConnection!!
    }

    /**
     * Under workLock this makes one attempt to create the manager. If the manager is still null,
     * the reporter's mailboxEntry picks the error: a non-null entry throws AccountLoginHandler (a
     * password is needed), and otherwise AccountMissingHandler is thrown.
     */
    @Throws(AccountMissingHandler::class, AccountLoginHandler::class)
    fun getWorkRequestManager(): WorkRequestManager {
        val workRequestManager: WorkRequestManager
        synchronized(workLock) {
            if (this.workRequestManager == null) {
                log.warn("WorkRequestManager was null for $this")
                createWorkRequestManager()
                if (this.workRequestManager == null) {
                    val ppsAuthReporter = GlobalContext.get().get(PpsAuthReporter::class, null, null) as PpsAuthReporter
                    val mailboxError = ppsAuthReporter.mailboxEntry
                    if (mailboxError != null) {
                        log.warn("Account exists but needs password")
                        throw AccountLoginHandler(mailboxError)
                    } else {
                        log.warn("Account $mailboxId no longer exists")
                        throw AccountMissingHandler()
                    }
                }
            }
            // The manager is captured inside the lock, so the caller gets the one seen there even
            // if stopWorkRequests clears the field straight after.
            workRequestManager = this.workRequestManager!!
        }
        return workRequestManager
    }

    /**
     * Stops the threads that this WorkRequestManager spawned. Subsequent calls to this method will
     * have no effect.
     *
     * @param waitForThreads whether to wait for the threads to exit before returning
     */
    fun stopWorkRequests(waitForThreads: Boolean) {
        log.info("Kill waitForThreads $waitForThreads")

        var workRequestManager: WorkRequestManager? = null
        // The manager is detached under workLock, so only one caller receives a non-null manager
        // to kill, and later calls find null and do nothing.
        synchronized(workLock) {
            if (this.workRequestManager != null) {
                log.info("Reset WorkRequestManager to null (was " + this.workRequestManager + ")")
                workRequestManager = this.workRequestManager
                this.workRequestManager = null
            }
        }
        val wrm = workRequestManager
        if (wrm != null) {
            // Any pending session callback gets onFailure and is cleared under the session
            // checker's lock, before the threads are killed.
            synchronized(wrm.sessionChecker) {
                val session = wrm.sessionChecker.getCallback()
                if (session != null) {
                    session.onFailure("WorkRequestManager killed")
                    wrm.sessionChecker.setCallback(null)
                }
            }

            // When waitForThreads is false, as in shutdown, this returns without waiting for the
            // threads to exit.
            wrm.killAllThreads(waitForThreads)
        }
    }

    fun resetSyncTimes() {
        log.info("Reset last mailbox sync time")

        val values = ContentValues(2)
        // Both sync times are zeroed through saveValues, which updates the cached row and the
        // stored row together.
        values.put("last_mailbox_sync", 0)
        values.put("last_trash_sync", 0)

        saveValues(values)
    }

    /**
     * Nothing happens if a manager already exists. A RuntimeException from peekAuthToken is logged
     * and treated like a missing token, which leads to requirePassword with PAT_MISSING.
     */
    fun createWorkRequestManager() {
        if (workRequestManager == null) {
            log.info("WorkRequestManager is null, need to create it")
            val account = Account(mailboxNumber, AccountTypes.ACCOUNT_TYPE)
            var authToken: String?
            val accountService = manager.accountManager
            try {
                authToken = accountService.accountManager.peekAuthToken(account, AccountTypes.ACCOUNT_TYPE)
            } catch (e: RuntimeException) {
                log.errorWithStack("Hit exception retrieving auth token", e)
                authToken = null
            }

            if (authToken != null) {
                log.info("Create new WorkRequestManager")
                workRequestManager = context.createMailboxSync(this, authToken)
                log.info("Created WorkRequestManager " + workRequestManager)

                // A priority id that was set before the manager existed is handed to it here.
                // pendingSyncId itself is left unchanged.
                if (pendingSyncId != null) {
                    workRequestManager!!.onPriorityMessage(pendingSyncId!!, false)
                }

                // The threads are started only after the pending id has been passed to the new
                // manager.
                for (thread in workRequestManager!!.threads) {
                    thread.start()
                }
            } else {
                log.info("No PAT for mailbox")
                val ppsAuthReporter = GlobalContext.get().get(PpsAuthReporter::class, null, null) as PpsAuthReporter
                ppsAuthReporter.requirePassword(account.name,
                    false, PpsAuthReporter.Reason.PAT_MISSING)
            }
        }
    }

    fun saveValues(values: ContentValues) {
        val message = "Save data: $values"

        // cachedValues is merged first, so later reads such as getServerConnection see the new
        // values. The same subset is then written to the database row.
        cachedValues.putAll(values)
        mailboxStore.updateMailbox(values)
    }

    fun setMailboxId(newMailboxId: Long) {
        // This only acts when the id changes. For example, going from 5 to 7 re-registers the
        // object, but setting 7 again does nothing.
        if (mailboxId != newMailboxId) {
            mailboxId = newMailboxId
            if (workRequestManager != null) {
                try {
                    // A running sync thread is asked to refresh its settings. IO and service
                    // errors are only logged, and re-registration still happens.
                    workRequestManager!!.mainThread.updateTheSettings()
                } catch (e: IOException) {
                    log.error("Exception hit trying to update the settings $e")
                } catch (e: ServiceException) {
                    log.error("Exception hit trying to update the settings $e")
                }
            }
            // Notify the manager that the mailbox id has changed.  It may need to adjust the
            // mailbox it thinks refers to this mailbox.
            synchronized(manager) {
                MailboxManager.LOG.info("Update mailbox from: " + manager.mailbox + " to: " + this)
                val oldMailbox = manager.mailbox
                // If the manager already points at this object it is cleared and then set again.
                // If it points at a different object, an error is logged and this object replaces
                // it anyway.
                if (oldMailbox == this) {
                    manager.mailbox = null
                }
                val mailbox = manager.mailbox
                if (mailbox != null) {
                    if (mailbox != this) {
                        MailboxManager.LOG.error("Multiple mailbox objects claiming the same id: " + this + " and " + mailbox)
                    }
                }
                manager.mailbox = this
                // syncMailboxes runs while the manager's lock is still held.
                manager.syncMailboxes()
            }
        }
    }

    /**
     * Unlike deactivate, this does not wait for the threads, and it leaves the connection, the
     * stores and the caches untouched.
     */
    fun shutdown() {
        stopWorkRequests(false)
    }

    /**
     * The hash code tells apart two objects that share an id, as in the error logged by
     * setMailboxId.
     */
    override fun toString(): String {
        return "Mailbox[id:" + this.mailboxId + ",Number:" + mailboxNumber + ",hashCode:" + hashCode() + ']'
    }

    /**
     * indications is typed as BaseSubscriber, while init passes an IndicationDataCommand.
     */
    data class ServiceInstances(
        val contacts: SiSession,
        val indications: BaseSubscriber
    )

    /**
     * It is built once in init, and all nine services share the same number.
     */
    data class MailboxServices(
        val subscriberBCM: SubscriberBcmSettings,
        val cos: ClassOfService,
        val callTransfer: CallTransferSubscriberAPI,
        val combinedBaseInformation: CombinedBaseInformation,
        /** MSPh API subscriber API used for subscriber information */
        val msphSubscriberBaseInformation: PasswordStatusSubscriber,
        val subscriberCollaborationSettings: SubscriberCollaborationSettings,
        val subscriberBusinessGroup: BusinessGroupSubscriber,
        val bgDialingPlan: BusinessGroupDialingPlan,
        val session: SubscriberSession
    ) {
        override fun toString(): String {
            return "SI(subscriberBCM=" + subscriberBCM + ", cos=" + cos + ", callTransfer=" + callTransfer +
                ", combinedBaseInformation=" + combinedBaseInformation +
                ", msphSubscriberBaseInformation=" + msphSubscriberBaseInformation +
                ", subscriberCollaborationSettings=" + subscriberCollaborationSettings +
                ", subscriberBusinessGroup=" + subscriberBusinessGroup +
                ", bgDialingPlan=" + bgDialingPlan +
                ", session=" + session + ")"
        }
    }

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    companion object {
        @JvmField
        val log = TaggedLogger(Mailbox::class.java)
    }
}
