package max

/**
 * Every work item a MailboxSyncThread may carry out, in the order they are built. The set is
 * replaced whole, never edited.
 */
data class WorkItemSet(
    val login: WorkItem,
    val forceAuthentication: WorkItem,
    val sendMsgListCmds: WorkItem,
    val updateSettings: WorkItem,
    val getSession: WorkItem,
    val jumpCall: WorkItem,
    val makeCtdCall: WorkItem,
    val endCtdCall: WorkItem,
    val sendCmdsNoSync: WorkItem,
    val getCpContacts: WorkItem,
    val getOnSwitchBgContacts: WorkItem,
    val getOffSwitchBgContacts: WorkItem,
    val getICM: WorkItem,
    val getBCM: WorkItem,
    val sendICM: WorkItem,
    val sendBCM: WorkItem,
    val sendContacts: WorkItem,
    val getQuota: WorkItem,
    val syncInbox: WorkItem,
    val syncTrash: WorkItem,
    val getBodies: WorkItem,
    val changePassword: WorkItem,
    val changeSecurityEmail: WorkItem,
    val uploadCriticalErrorToSas: WorkItem,
    val scheduleMeeting: WorkItem,
    val updateZoomSettings: WorkItem,
    val createZoomAccount: WorkItem,
    val changeAvatar: WorkItem,
    val upliftExecute: WorkItem,
    val upliftPrepare: WorkItem,
    val callTransfer: WorkItem,
    val byodRegister: WorkItem,
    val byodPrepare: WorkItem,
    val monitorCTDCall: WorkItem,
    val cometRequest: WorkItem,
    val getCallList: WorkItem,
    val changeOutgoingCallerId: WorkItem
)
