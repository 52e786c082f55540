/*
 * An IBinder that gives a bound client the app's service and manager objects, one getter each:
 * accounts, login, calls, favourites, CommPortal, messages, voicemail, work items, chat, meetings,
 * contacts and presence.
 */
package max;

import android.os.IBinder;

public interface ServiceBinderInterface extends IBinder {
    AccountInterface getAccountInterface();

    AppContext getAppContext();

    LoginManager getLoginManager();

    CallManager getCallManager();

    CallStatusService getCallStatusService();

    CtdCallService getCallService();

    CallTaskListener getCallTaskListener();

    CallListDao getFavouriteDao();

    CommPortalManager getCommPortalManager();

    MessageList getMessageList();

    RatingNotifier getRatingNotifier();

    SipService getSipService();

    VoicemailHelper getVoicemailHelper();

    WorkItemManager getWorkItemManager();

    ChatService getChatService();

    MeetingController getMeetingController();

    ContactsManager getContactsManager();

    ImPresenceManager getPresenceManager();
}
