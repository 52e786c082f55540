/*
 * Handles IM intents on the IM thread by switching on the intent action, working against an
 * ImSessionManager cached in the processor field. LOGIN fetches that session from the context,
 * works out the IM credentials and, when a login is allowed, starts the app service with a
 * COMPLETE_LOGIN intent; COMPLETE_LOGIN then connects or logs in and reports through a listener.
 * Actions after LOGOUT need a cached session and are answered at once without one. Some actions
 * answer at once, while COMPLETE_LOGIN, USER_PRESENT, RESEND_MESSAGE with a found message and any
 * unlisted action hand their reply to a callback. Replies go to the ResultReceiver carried in the
 * intent's receiver extra.
 */
package max;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.cysadex.engine.AppService;
import com.cysadex.im.IMProvider;
import com.cysadex.im.IMShutdownHandler;
import com.cysadex.pjsip.PPSData;

import java.util.Arrays;
import java.util.HashMap;

public final class ImIntentHandler extends ServiceIntentHandler {
    public final MeetingSipCore context;
    public final ImHelper imHelper;
    /**
     * Session used by most actions. LOGIN and doIMLogout set it from the context, and logout
     * clears it. While it is null, every action past LOGOUT is skipped and answered at once.
     */
    public ImSessionManager processor;

    public ImIntentHandler(MeetingSipCore context, ImHelper imHelper) {
        // The handler runs on the context's IM thread.
        super(context.imHandlerThread.getLooper());
        Intrinsics.checkNotNullParameter(imHelper, "imHelper");
        this.context = context;
        this.imHelper = imHelper;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        boolean resultDeferred;
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // This is never reassigned, so every reply sent at the end of this method reports SUCCESS,
        // even for skipped or ignored intents.
        ResultCode resultCode = ResultCode.SUCCESS;
        TaggedLogger taggedLogger = LOG;
        // The suffix is added only when no session is cached, which explains why most actions
        // below will be skipped.
        CommonUtils.appendAndLog(new StringBuilder().append("onHandleIntent with ").append("action ").append(action).append(' '),
                this.processor == null ? " when no IMProcessor" : "", taggedLogger);
        // The intent is dropped only when all three conditions hold. With IM enabled, a null
        // action falls through the chain to the skip branch, which still answers the receiver.
        if (action == null && this.processor == null && !this.imHelper.isImEnabled()) {
            taggedLogger.info("No action or IMProcessor, and IM should not be signed in - ignore");
            resultDeferred = false;
        } else if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGIN", action)) {
            // LOGIN refreshes the cached session. A login is attempted only when a session exists
            // and is not already connected.
            ImSessionManager session = this.context.getImProcessor();
            this.processor = session;
            if (session != null) {
                Intrinsics.checkNotNull(session);
                if (!session.isConnected()) {
                    taggedLogger.info("Got IMProcessor - log in");
                    ImSessionManager loginSession = this.processor;
                    Intrinsics.checkNotNull(loginSession);
                    Bundle loginExtras = intent.getExtras();
                    // The repository is attached lazily. It supplies the handler's log, the IM
                    // domain setter and the context used to start the completion intent.
                    if (loginSession.getConversationRepository() == null) {
                        loginSession.setConversationRepository(JidCodecFactory.getConversationRepository());
                    }
                    ConversationRepository repository = loginSession.getConversationRepository();
                    if (repository != null) {
                        Intrinsics.checkNotNull(repository);
                        Handler handler = loginSession.getHandler();
                        Intrinsics.checkNotNullParameter(handler, "handler");
                        TaggedLogger repositoryLog = ConversationRepository.LOG;
                        repositoryLog.info("retrieveCredentials " + loginExtras);
                        // Defaults come from stored values: the address (empty when unset), the
                        // stored IM password, and the signed-out flag, which counts as true when
                        // it was never stored.
                        String imAddress = AccountTypes.getString("im_address", "");
                        String imPassword = ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).getImPassword();
                        boolean signedOut = AccountTypes.getBoolean("signed out", true);
                        if (imHelper.isCpProvisioning(KoinJavaComponent.get(PpsDataStore.class).getPpsData())) {
                            repositoryLog.info("CP provisioning method so get credentials from SipStore");
                            PpsDataStore sipStore = (PpsDataStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
                            PPSData data = sipStore.getPpsData();
                            String sipUser = sipStore.getUsername();
                            Intrinsics.checkNotNull(data);
                            imAddress = sipUser + "@" + data.imDomain;
                            String cpPassword = ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).getCpPassword();
                            // A null or empty CP password keeps the stored IM password, so
                            // clearing the CP password never wipes it.
                            if (cpPassword == null || cpPassword.length() == 0) {
                                repositoryLog.info("CP password has been cleared, so do not overwrite IM_PASSWORD");
                            } else {
                                repositoryLog.info("set IM_PASSWORD to CP password");
                                imPassword = cpPassword;
                            }
                            // The derived domain, password and address are written back, so the
                            // stored-value defaults above read them on later logins.
                            repository.setImDomain(data.imDomain);
                            ((CredentialStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CredentialStore.class), null, null)).setImPassword(imPassword);
                            AccountTypes.putString("im_address", imAddress);
                            signedOut = false;
                        }
                        // No login runs without an address. After a sign-out, a login runs only
                        // when the extras carry a true user driven login flag; null extras count
                        // as not user driven.
                        if (imAddress.length() == 0) {
                            repositoryLog.info("No IM address set");
                        } else if (signedOut && (loginExtras == null || !loginExtras.getBoolean("user driven login"))) {
                            repositoryLog.info("User previously signed out");
                        } else {
                            repositoryLog.info("Starting login as " + imAddress);
                            // Login finishes asynchronously. The app service is started with
                            // COMPLETE_LOGIN, the address, the password and a receiver built on
                            // the session handler.
                            LoginResultReceiver receiver = new LoginResultReceiver(handler, handler);
                            Intent loginIntent = new Intent(repository.getContext(), AppService.class);
                            loginIntent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.COMPLETE_LOGIN");
                            loginIntent.putExtra("receiver", receiver);
                            loginIntent.putExtra("user_name", imAddress);
                            loginIntent.putExtra("password", imPassword);
                            repository.getContext().startService(loginIntent);
                        }
                    }
                }
            }
            // LOGIN never defers, so its caller gets SUCCESS at once whether or not a login was
            // started.
            resultDeferred = false;
        } else if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.COMPLETE_LOGIN", action)) {
            // COMPLETE_LOGIN needs the session cached by an earlier LOGIN. Without one, it is
            // answered at once.
            if (this.processor == null) {
                resultDeferred = false;
            } else {
                Bundle extras = intent.getExtras();
                ImSessionManager session = this.processor;
                Intrinsics.checkNotNull(session);
                // This listener, built from this intent and action, gets the final login code. The
                // branch leaves its reply to this listener.
                ImSessionManager.ResultListener listener = new ResendCallback(this, intent, action);
                Intrinsics.checkNotNullParameter(listener, "callable");
                TaggedLogger sessionLog = ImSessionManager.LOG;
                // The holder is shared with LoginCallback, so the reused-connection path and the
                // new-connection path record the code in the same place.
                ValueHolder<ResultCode> result = new ValueHolder<>();
                // Flag 1 is Context.BIND_AUTO_CREATE. The service is bound with the session's
                // connection before the login starts.
                session.getAppContext().bindService(new Intent(session.getAppContext(), AppService.class), session.getServiceConnection(), 1);
                session.setLoginBundle(extras);
                // The extras must be present; a COMPLETE_LOGIN intent without extras throws here.
                Intrinsics.checkNotNull(extras);
                String userName = extras.getString("user_name");
                String lastLoggedInAddress = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastLoggedInImAddress");
                // Switching to a different account than the last one clears the local IM database.
                // A first login, with no stored address, keeps it.
                if (userName != null && lastLoggedInAddress != null && !Intrinsics.areEqual(userName, lastLoggedInAddress)) {
                    session.clearDatabase();
                }
                // This runs only for the same user as the last login when no avatar path is
                // stored. Both the stored bytes and a non-empty hash are needed to rebuild the
                // avatar file.
                if (!(userName == null || !Intrinsics.areEqual(userName, lastLoggedInAddress) || AccountTypes.getString("avatarPath") != null)) {
                    byte[] avatarBytes = session.getRosterManager().rosterRepository.getAvatarBytes(userName);
                    String avatarHash = session.getRosterManager().rosterRepository.getStoredAvatarHash(userName);
                    if (avatarBytes != null && !(avatarHash == null || avatarHash.length() == 0)) {
                        CommonUtils.logConcatTwo("Reload own avatar image from the database: ", avatarHash, sessionLog);
                        // A failed save is logged, and the login goes on without the avatar.
                        try {
                            AccountTypes.putString("avatarPath", KoinJavaComponent.get(AvatarStore.class).saveAvatar(session.getAppContext(), avatarBytes).toString());
                            AccountTypes.putString("avatarHash", avatarHash);
                        } catch (java.io.IOException e) {
                            sessionLog.errorWithStack("Failed to restore own avatar", e);
                        }
                    }
                }
                // The user is recorded before connecting, so the next COMPLETE_LOGIN compares
                // against this user even if this attempt fails.
                AccountTypes.putString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.LastLoggedInImAddress", userName);
                Object lock = session.getConnectionLock();
                // The connection lock makes the existing-connection check and the creation of a
                // new connection one step for any other code holding the same lock.
                synchronized (lock) {
                    // An existing connection is logged in through LoginCallback. Without one,
                    // Smack is configured, a first connection returns its code directly, and the
                    // listener is called here while the lock is held.
                    if (session.getConnection() != null) {
                        session.getLoginArgs().ensureLoggedIn(session.getLoginBundle(), false, new LoginCallback(session, listener, result));
                    } else {
                        session.configureSmack();
                        ResultCode connectResult = session.makeInitialConnection(true);
                        result.value = connectResult;
                        if (connectResult.isSuccess()) {
                            // A successful first connection becomes the native IM shutdown target,
                            // just as a successful login through LoginCallback does.
                            IMShutdownHandler.shutdownTarget = session;
                            session.nativeInterceptorLazy.getValue().setImShutdownEnabled(true);
                        }
                        listener.onResult(result.value);
                    }
                }
                resultDeferred = true;
            }
        } else if (Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.LOGOUT", action)) {
            // Both flags default to false when the extra is missing.
            doIMLogout(intent.getBooleanExtra("user signed out", false), intent.getBooleanExtra("remove account", false));
            taggedLogger.info("doIMLogout called from logout action");
            resultDeferred = false;
        } else if (this.processor == null || action == null || StringUtils.contains(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting", false, 2)) {
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "android.net.conn.CONNECTIVITY_CHANGE")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            // A re-login needs the bundle saved by COMPLETE_LOGIN; without it nothing is tried.
            // The ConnectivityCallback outcome never reaches the receiver.
            if (session.getLoginBundle() != null) {
                ImSessionManager.LOG.info("onConnectivityChange");
                ChatLoginManager runner = session.getLoginArgs();
                Bundle bundle = session.getLoginBundle();
                ConnectivityCallback connectivityCallback = new ConnectivityCallback(session);
                runner.ensureLoggedIn(bundle, false, connectivityCallback);
                resultDeferred = false;
            } else {
                ImSessionManager.LOG.warn("onConnectivityChange no onLogin data");
                resultDeferred = false;
            }
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.WAKE")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            ImSessionManager.LOG.info("Sending ping");
            // The ping runs through ensureLoggedIn with the saved bundle. The receiver is answered
            // at once and never waits for PingCallback.
            session.getLoginArgs().ensureLoggedIn(session.getLoginBundle(), false, new PingCallback(session));
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "android.intent.action.USER_PRESENT")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            // The reply is left to UserPresentCallback, which gets the intent and action.
            session.loginCallback(false, new UserPresentCallback(this, intent, action));
            resultDeferred = true;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.INFORM_CURRENT_CHAT")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            // The array from the extra is stored as given, null included.
            session.setQueuedRemoteJids(intent.getStringArrayExtra("conversation ids"));
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ACK_CHATS")) {
            String[] stringArrayExtra = intent.getStringArrayExtra("conversation ids");
            // With ids, only those chats are acknowledged. Without the extra, the respond-message
            // notification is cleared and markAcked gets null and true.
            if (stringArrayExtra != null) {
                ImSessionManager session = this.processor;
                Intrinsics.checkNotNull(session);
                session.markAllAcked(stringArrayExtra);
            } else {
                ImSessionManager session = this.processor;
                Intrinsics.checkNotNull(session);
                TaggedLogger sessionLog = ImSessionManager.LOG;
                sessionLog.logUser("Acknowledge chats");
                session.getNotifier().clearNotification("IM respond message notification");
                session.markAcked(null, true);
            }
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.ACK_ROSTER_REQUESTS")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            TaggedLogger sessionLog = ImSessionManager.LOG;
            sessionLog.logUser("Acknowledge roster requests");
            session.getNotifier().clearNotification("IM respond roster notification");
            RosterManager rosterManager = session.getRosterManager();
            // A single update sets acked to 1 on every row matching acked = 0 and type = 2. The
            // roster change is then broadcast with false.
            ContentValues ackedValues = new ContentValues(1);
            ackedValues.put("acked", Integer.valueOf(1));
            rosterManager.context.getContentResolver().update(IMProvider.CONVERSATION_URI, ackedValues, "acked = 0 and type = 2", null);
            rosterManager.notifications.notifyRosterChanged(false);
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.DELETE_CONVERSATION")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            // The ids extra is required; a missing extra throws before anything is deleted.
            String[] conversationIds = intent.getStringArrayExtra("conversation ids");
            Intrinsics.checkNotNull(conversationIds);
            Intrinsics.checkNotNullExpressionValue(conversationIds, "intent.getStringArrayExt\u2026EXTRA_CONVERSATION_IDS)!!");
            Intrinsics.checkNotNullParameter(conversationIds, "conversationIds");
            TaggedLogger sessionLog = ImSessionManager.LOG;
            StringBuilder message = CommonUtils.newStringBuilder("Delete conversation(s): ");
            String idsText = Arrays.toString(conversationIds);
            Intrinsics.checkNotNullExpressionValue(idsText, "java.util.Arrays.toString(this)");
            sessionLog.info(message.append(idsText).toString());
            // First pass. A chatroom id schedules DeleteConversationCallback after ensureLoggedIn.
            // With IM enabled, a phone-number conversation also has the conversation at its
            // remote-domain address deleted.
            for (String conversationId : conversationIds) {
                if (GroupChatManager.isChatroomJid(conversationId)) {
                    session.getLoginArgs().ensureLoggedIn(session.getLoginBundle(), true, new DeleteConversationCallback(session, conversationId));
                }
                if (session.getChatSettings().isImEnabled()) {
                    ConversationRepository repository = session.getConversationRepository();
                    Intrinsics.checkNotNull(repository);
                    if (repository.isPhoneNumberConversation(conversationId)) {
                        ConversationRepository domainRepository = session.getConversationRepository();
                        Intrinsics.checkNotNull(domainRepository);
                        Uri conversationUri = ConversationUris.conversationUri(domainRepository.buildRemoteDomainAddress(conversationId));
                        session.getAppContext().getContentResolver().delete(conversationUri, null, null);
                    }
                }
            }
            // Second pass. For ids that are not chatrooms, cached transfers are dropped when the
            // requestor or peer contains the id, so alice@host matches alice@host/phone. Every id
            // then has its chat deleted.
            for (String conversationId : conversationIds) {
                if (!GroupChatManager.isChatroomJid(conversationId)) {
                    AppContext appContext = session.getAppContext();
                    CommonUtils.logConcatTwo("Delete all active transfers for: ", conversationId, FileTransferCache.log);
                    HashMap<Long, FileTransferRequest> inboundTransfers = FileTransferCache.inboundItems;
                    // Each map is scanned while holding that map's own monitor.
                    synchronized (inboundTransfers) {
                        for (Long transferId : inboundTransfers.keySet()) {
                            long id = transferId.longValue();
                            FileTransferRequest request = FileTransferCache.inboundItems.get(id);
                            String requestor = request.getRequestor();
                            if (StringUtils.contains(requestor, conversationId, false, 2)) {
                                FileTransferCache.instance.decacheInbound(appContext, id);
                            }
                        }
                    }
                    HashMap<Long, OutgoingFileTransfer> outgoingTransfers = FileTransferCache.outboundItems;
                    synchronized (outgoingTransfers) {
                        for (Long transferId : outgoingTransfers.keySet()) {
                            long id = transferId.longValue();
                            OutgoingFileTransfer transfer = FileTransferCache.outboundItems.get(id);
                            String peer = transfer.getPeer();
                            if (StringUtils.contains(peer, conversationId, false, 2)) {
                                FileTransferCache.instance.decacheOutbound(appContext, id);
                            }
                        }
                    }
                }
                Uri chatUri = ConversationUris.forJid(conversationId);
                session.getAppContext().getContentResolver().delete(chatUri, null, null);
            }
            // Status false goes to the notifier only after all ids are handled.
            session.getNotifier().getStatusListener().onStatus(false);
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.DELETE_MESSAGE")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            String conversationId = intent.getStringExtra("conversation id");
            // Missing ids default to 0. A transfer id of 0 leaves both transfer caches untouched.
            long messageId = intent.getLongExtra("message id", 0L);
            long fileTransferId = intent.getLongExtra("file transfer id", 0L);
            // The id path is appended to the conversation URI, so conversation c1 and message 42
            // give CONVERSATION_URI/c1/42.
            Uri uri = ContentUris.withAppendedId(Uri.withAppendedPath(IMProvider.CONVERSATION_URI, conversationId), messageId);
            Intrinsics.checkNotNullExpressionValue(uri, "ContentUris.withAppended\u2026               messageId)");
            session.getAppContext().getContentResolver().delete(uri, null, null);
            // The same id is dropped from both the inbound and the outbound cache, because the
            // action does not say which one holds it.
            if (fileTransferId != 0) {
                FileTransferCache transfers = FileTransferCache.instance;
                AppContext appContext = session.getAppContext();
                transfers.decacheInbound(appContext, fileTransferId);
                transfers.decacheOutbound(appContext, fileTransferId);
            }
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.HANDLE_NON_RESPONDING_INVITEES")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            String conversationId = intent.getStringExtra("conversation id");
            GroupChatManager groupChatManager = session.getGroupChatManager();
            MultiUserChat groupChat = groupChatManager.mucs.get(conversationId);
            // Only a known room in status 0 moves to status 1. Unknown ids and rooms in any other
            // status are left alone.
            if (groupChat != null && groupChatManager.getRoomStatus(groupChat) == 0) {
                groupChatManager.setRoomStatus(groupChat.getRoom(), 1);
            }
            resultDeferred = false;
        } else if (Intrinsics.areEqual(action, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.RESEND_MESSAGE")) {
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            String conversationId = intent.getStringExtra("conversation id");
            Intrinsics.checkNotNull(conversationId);
            Intrinsics.checkNotNullExpressionValue(conversationId, "intent.getStringExtra(In\u2026.EXTRA_CONVERSATION_ID)!!");
            long messageId = intent.getLongExtra("message id", 0L);
            ResendCallback resendCallback = new ResendCallback(this, intent, action);
            Intrinsics.checkNotNullParameter(conversationId, "conversationId");
            ContentResolver contentResolver = session.getAppContext().getContentResolver();
            // The row is reset for a new attempt: date set to now, delivery state 2, report 0 and
            // an empty remote id. Its text is read back afterwards.
            ContentValues contentValues = new ContentValues(4);
            contentValues.put("date", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("delivery_state", (Integer) 2);
            contentValues.put("delivery_report", (Integer) 0);
            contentValues.put("remote_id", "");
            contentResolver.update(ConversationUris.messageUri(conversationId, messageId), contentValues, null, null);
            // A null cursor or a missing row is logged and leaves text null, so nothing is sent.
            Cursor query = contentResolver.query(ConversationUris.messageUri(conversationId, messageId), new String[]{"text"}, CommonUtils.concatLong("_id = ", messageId), null, null);
            String text;
            try {
                if (query != null && query.moveToFirst()) {
                    text = query.getString(0);
                } else {
                    ImSessionManager.LOG.error("Failed to find message for ID: " + messageId);
                    text = null;
                }
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(query, error);
                }
            }
            // On the normal path, the cursor is closed here.
            CloseableKt.closeFinally(query, (Throwable) null);
            if (text != null) {
                // Recipients are the conversation's participant JIDs. The send reuses the same
                // message id and gives ResendCallback the outcome.
                String[] participants = ChatMessageStore.getConversationRepository().getParticipantJids(conversationId);
                TaggedLogger sessionLog = ImSessionManager.LOG;
                StringBuilder message = CommonUtils.newStringBuilder("Attempting to resend message: ");
                String participantsText = Arrays.toString(participants);
                Intrinsics.checkNotNullExpressionValue(participantsText, "java.util.Arrays.toString(this)");
                sessionLog.info(message.append(participantsText).append(" id: ").append(messageId).toString());
                session.sendMessageInternal(participants, conversationId, text, messageId, true, 3, resendCallback);
            }
            // The reply is deferred only when a send started. With no text, the receiver is
            // answered at once.
            resultDeferred = text != null;
        } else {
            // Every other action runs through ImIntentActionRunner via loginCallback.
            // CHAT_STATE_CHANGED and QUERY_ARCHIVE pass false, and all other actions pass true.
            boolean waitForLogin = false;
            if (!Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.CHAT_STATE_CHANGED", action)) {
                if (!Intrinsics.areEqual("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.QUERY_ARCHIVE", action)) {
                    waitForLogin = true;
                }
            }
            ImSessionManager session = this.processor;
            Intrinsics.checkNotNull(session);
            session.loginCallback(waitForLogin, new ImIntentActionRunner(this, action, intent, waitForLogin));
            // Deferred; ImIntentActionRunner reports the result.
            resultDeferred = true;
        }
        // Deferred actions report their result from their callbacks
        if (!resultDeferred) {
            notifyReceiver(intent, action, resultCode);
        }
    }

    /**
     * This works like notifyReceiver and also puts the conversation id into the extras. It does
     * nothing when the intent has no receiver. The getClass call only makes a null handler throw.
     */
    public static final void sendCopyResult(ImIntentHandler intentHandler, Intent intent, String action, ResultCode resultCode, String conversationId) {
        intentHandler.getClass();
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        if (resultReceiver != null) {
            Bundle extras = intent.getExtras();
            Intrinsics.checkNotNull(extras);
            extras.putString("action copy", action);
            extras.putString("conversation id", conversationId);
            resultReceiver.send(resultCode.ordinal(), extras);
        }
    }

    /**
     * Logs out the context's current session, if there is one. The session is then cleared from
     * the context, under the context's monitor, and from this handler, so the next LOGIN must
     * fetch it again from the context.
     */
    public final void doIMLogout(boolean userSignedOut, boolean removeAccount) {
        LOG.info("doIMLogout");
        ImSessionManager session = this.context.getImProcessor();
        this.processor = session;
        if (session != null) {
            session.logout(userSignedOut, removeAccount);
        }
        MeetingSipCore core = this.context;
        synchronized (core) {
            core.imProcessor = null;
        }
        this.processor = null;
    }

    /**
     * Sends the code's ordinal and the intent's own extras, with the action added under action
     * copy. The extras can't be null when a receiver is found, because the receiver is itself an
     * extra.
     */
    public final void notifyReceiver(Intent intent, String action, ResultCode resultCode) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        if (resultReceiver != null) {
            Bundle extras = intent.getExtras();
            Intrinsics.checkNotNull(extras);
            extras.putString("action copy", action);
            resultReceiver.send(resultCode.ordinal(), extras);
        }
    }

    public static final TaggedLogger LOG = new TaggedLogger(ImIntentHandler.class);

    /**
     * Login of an existing connection on COMPLETE_LOGIN: keeps the result in the holder, registers
     * a logged-in session for native IM shutdown (as the first connection does), then tells the
     * listener.
     */
    public static final class LoginCallback implements ImSessionManager.ResultListener {
        public final ImSessionManager session;
        public final ImSessionManager.ResultListener listener;
        public final ValueHolder<ResultCode> result;

        public LoginCallback(ImSessionManager session, ImSessionManager.ResultListener listener, ValueHolder<ResultCode> result) {
            this.session = session;
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void onResult(ResultCode resultCode) {
            // The code is stored before the listener runs, so the shared holder already shows it
            // when the listener reads it.
            result.value = resultCode;
            if (resultCode.isSuccess()) {
                IMShutdownHandler.shutdownTarget = session;
                session.nativeInterceptorLazy.getValue().setImShutdownEnabled(true);
            }
            listener.onResult(resultCode);
        }
    }
}
