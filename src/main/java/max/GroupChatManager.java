/*
 * Mirrors the client's XMPP multi-user chat rooms into content-provider tables reached through
 * IMProvider URIs and keyed by room JID: room status, subject and mute flag, participants, and
 * timestamped room events. Static helpers read and write those rows. Instance methods use the
 * current connection to join rooms with a chosen history window, invite users by granting
 * ownership, leave or destroy rooms, and keep roster entries in step. Rooms in use sit in the mucs
 * map and their Smack listeners in the listeners map, both keyed by room JID. joinRoom treats the
 * room's owner list as its participant list and leaves any room where this user is not an owner. A
 * per-room status of 0 during creation, 1 after our own join, or 2 after leaving or when no row
 * exists decides which steps run.
 */
package max;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

import org.koin.java.KoinJavaComponent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysadex.im.IMProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * setConnection registers this object as the invitation listener of the current connection, and
 * every invitation is passed on to onChatRoomDate.
 */
public class GroupChatManager implements ChatRoomListener, InvitationListener {
  public static final TaggedLogger LOGGER = new TaggedLogger(GroupChatManager.class);

  /**
   * Constant names are written as they stand into membership message bodies. In this class
   * inviteUser sends joined and leaveRoom sends left.
   */
  public enum RoomEvent {
    created,
    joined,
    left,
    banned
  }

  /**
   * Participant states stored in ParticipantsTable.status_id; 4 is a participant in the room
   * (see addParticipant) and 0 stands for no row.
   */
  public enum ParticipantStatus {
    present(4),
    banned(5);

    public final int code;

    ParticipantStatus(int code) {
      this.code = code;
    }
  }

  /**
   * sendMembershipMessage joins these three pieces in order, putting the JID after the JID field
   * and the event name after the action field.
   */
  private static final String GROUP_MEMBERSHIP_MESSAGE_PREFIX = "groupmembership.tags.vendor.example:";
  private static final String GROUP_MEMBERSHIP_MESSAGE_JID_FIELD = "JID=";
  private static final String GROUP_MEMBERSHIP_MESSAGE_ACTION_FIELD = "&Action=";
  /**
   * Kept as a string, so makeRoomName parses it each time it uses it as a length.
   */
  private static final String MAX_ROOM_NAME_LENGTH = "60";

  /**
   * Bundles the listeners added to a group chat so they can be removed together.
   */
  public static class ListenerBundle {
    public SubjectListener subjectListener;
    public RoomListener roomListener;
    public RoomPacketListener packetListener;
    public RoomPresenceListener presenceListener;
    public RoomMessageListener messageListener;
  }

  /**
   * Built with a reference back to this manager. setConnection, onChatRoomDate and joinChatRoom
   * all take its lock, so they wait for one another.
   */
  public final GroupRosterHandler connectionTracker;
  /**
   * Null until setConnection runs. Any method that calls connection.getUser(), sends packets or
   * touches the roster needs it to be set first.
   */
  public XmppConnection connection;
  public final Context context;
  /**
   * At most one bundle per room JID. addListeners returns early when a bundle exists, and
   * removeListeners deletes the entry after detaching the bundle.
   */
  public final Map<String, ListenerBundle> listeners = new HashMap<>();
  /**
   * trackMuc keeps only the first MultiUserChat it sees for each room JID, and leaveRoomInternal
   * removes the entry whatever the room status.
   */
  public final HashMap<String, MultiUserChat> mucs = new HashMap<>();
  public final ImSessionManager settings;

  public GroupChatManager(Context context, ImSessionManager settings) {
    this.context = context;
    this.settings = settings;
    this.connectionTracker = new GroupRosterHandler(this);
  }

  /**
   * Stores muted as given. isGroupChatMuted reads back only the value 1 as muted, while the
   * analytics event is "unmute" only for 0, so any other value counts as a mute there.
   */
  public static void setGroupChatMuted(Context context,
                                       String groupJid,
                                       int muted) {
    ContentValues values = new ContentValues(1);
    values.put("notifications_id", muted);
    context.getContentResolver().update(
        Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, groupJid),
        values,
        null,
        null);

    AnalyticsTracker analyticsTracker = KoinJavaComponent.get(AnalyticsTracker.class);
    if (muted == 0) {
      analyticsTracker.sendEvent("IM unmute group chat");
    } else {
      analyticsTracker.sendEvent("IM mute group chat");
    }
  }

  /**
   * Insert an event into the group chat items table.
   */
  public static void insertGroupChatEvent(Context context,
                                          String participantJid,
                                          String objectJid,
                                          String subject,
                                          MultiUserChat muc,
                                          int typeId,
                                          Date date,
                                          String messageId) {
    ContentResolver contentResolver = context.getContentResolver();
    ContentValues values = new ContentValues(7);
    values.put("group_chat_id", muc.getRoom());
    values.put("type_id", typeId);
    values.put("participant_jid_id", participantJid);
    values.put("acked", 0);
    // Stored as epoch milliseconds. wasLeftOrRemoved and getRoomLeaveDate sort and compare on this
    // column.
    values.put("date", date.getTime());
    values.put("subject", subject);
    values.put("msg_id", messageId);
    values.put("object_jid", objectJid);
    contentResolver.insert(IMProvider.GROUP_CHAT_ITEMS_URI, values);
  }

  /**
   * Defaults to 2 when the provider returns no cursor or the room has no row. An unknown room
   * therefore reads as not joined, and isInRoom returns false for it.
   */
  public static int getRoomStatus(Context context,
                                  String roomJid) {
    int roomStatus = 2;
    ContentResolver contentResolver = context.getContentResolver();
    Uri uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, roomJid);
    Cursor cursor = contentResolver.query(uri, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        roomStatus = cursor.getInt(cursor.getColumnIndex("status"));
      }
      cursor.close();
    }
    return roomStatus;
  }

  /**
   * Returns "" when there is no row. A caller therefore sees null only when the stored subject
   * column is itself null. The log holds only a salted hash of the subject.
   */
  public static String getGroupChatSubject(Context context,
                                           String roomJid) {
    ContentResolver contentResolver = context.getContentResolver();
    Uri uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, roomJid);
    String subject = "";
    try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
      if ((cursor != null) && cursor.moveToFirst()) {
        subject = cursor.getString(cursor.getColumnIndex("subject_id"));
      }
    }
    LOGGER.infoAll("getGroupChatSubject for ", roomJid, " got ", PrivacyHasher.hashWithSalt(subject));
    return subject;
  }

  /**
   * Appends a space and the current month and day, formatted with the US locale, to the given
   * name. If the result is longer than 60 characters it is cut to its first 60. A 55-character
   * name gives 55 + 1 + 5 = 61 characters, so the last digit of the day is dropped.
   */
  public static String makeRoomName(String maxName) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM dd", Locale.US);
    String name = CommonUtils.concatToBuilder(maxName, " ").append(sdf.format(new Date())).toString();
    if (name.length() > Integer.parseInt(MAX_ROOM_NAME_LENGTH)) {
      name = name.substring(0, Integer.parseInt(MAX_ROOM_NAME_LENGTH));
    }
    return name;
  }

  /**
   * Keeps the tracker and the invitation listener in step with the new connection. When the
   * connection object changes, the tracker's room maps are cleared under its lock. this.connection
   * is only reassigned after the old connection has let go of us.
   */
  public void setConnection(XmppConnection connection) {
    LOGGER.infoAll("setConnection was: ", this.connection, ", now: ", connection);
    GroupRosterHandler tracker = connectionTracker;
    synchronized (tracker.lock) {
      GroupRosterHandler.log.info("setConnection was: " + tracker.connection + ", now: " + connection);
      // Passing the same connection again keeps the pending rooms and join times. Only a different
      // object, null included, clears them.
      if (tracker.connection != connection) {
        GroupRosterHandler.log.info("Clearing maps on connection change; " + tracker.pendingRooms.size() + " cleared");
        tracker.active = true;
        tracker.pendingRooms.clear();
        tracker.roomPresenceJoinTimes.clear();
      }
      tracker.connection = connection;
    }
    XmppConnection previousConnection = this.connection;
    if (previousConnection != null) {
      // Removal uses the connection saved before the overwrite, so the listener comes off the
      // connection it was added to.
      MultiUserChat.removeInvitationListener(previousConnection, this);
    }
    if (connection != null) {
      MultiUserChat.addInvitationListener(connection, this);
    }
    this.connection = connection;
  }

  /**
   * Null gives false. Only the "chatroom-" prefix is tested, and no other part of the JID.
   */
  public static boolean isChatroomJid(String jid) {
    boolean isChatroom = jid != null && jid.startsWith("chatroom-");
    return isChatroom;
  }

  /**
   * Non-chatroom JIDs skip the query and are reported as not muted. Chatroom JIDs are muted only
   * when a row exists and its notifications_id equals 1.
   */
  public static boolean isGroupChatMuted(Context context,
                                         String roomJid) {
    boolean isChatroom = isChatroomJid(roomJid);
    boolean muted = false;
    if (isChatroom) {
      Uri uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, roomJid);
      Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("notifications_id")) == 1) {
          muted = true;
        }
        cursor.close();
      }
    }
    return muted;
  }

  /**
   * Status 0, a room still being created, counts as in the room along with status 1. Status 2 and
   * missing rows do not.
   */
  public static boolean isInRoom(Context context,
                                 String roomJid) {
    int roomStatus = getRoomStatus(context, roomJid);
    return roomStatus == 1 || roomStatus == 0;
  }

  /**
   * Ignores an unchanged or null subject. Otherwise it may record a subject-change event and then
   * always stores the new subject on the room row. Event type 7 is used when the sender's bare JID
   * is our own and 6 for anyone else. Senders that look unknown, and chatroom senders, are never
   * recorded.
   */
  public void recordSubjectChange(MultiUserChat muc,
                                  String from,
                                  String newSubject) {
    String previousSubject = getGroupChatSubject(context, muc.getRoom());
    // When both subjects are null, this check fails and the null check below returns instead, so
    // nothing is written.
    if ((previousSubject != null) && (newSubject != null) && (previousSubject.equals(newSubject))) {
      LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", ignore unchanged subject: ", previousSubject);
      return;
    }

    if (newSubject == null) {
      LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", ignore null subject");
      return;
    }

    // Room status 0 means the room is still being created
    boolean shouldRecordEvent = (getRoomStatus(muc) != 0 &&
        previousSubject != null);
    // previousSubject is null only when the stored column is null, because a missing row yields
    // "". A first subject on a room whose subject column is null is stored without an event.
    if (shouldRecordEvent) {
      if (TextUtil.isUnknownSender(from)) {
        LOGGER.warnAll("recordSubjectChange for ", muc.getRoom(), ", suppress (unknown sender): ", newSubject);
      } else {
        // Both sides are reduced to bare JIDs, so a change sent from another resource of our own
        // account still counts as ours.
        String ownJid = JidUtils.toBareJid(connection.getUser());
        String senderJid = JidUtils.toBareJid(from);
        if (ownJid.equals(senderJid)) {
          LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", we changed the subject: ", newSubject);
          insertGroupChatEvent(context,
              ownJid,
              null,
              newSubject,
              muc,
              7,
              new Date(),
              null);
        } else if (senderJid.startsWith("chatroom-")) {
          LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", suppress because sender is chatroom: ", newSubject);
        } else {
          LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", ", senderJid, " changed the subject: ", newSubject);
          insertGroupChatEvent(context,
              senderJid,
              null,
              newSubject,
              muc,
              6,
              new Date(),
              null);
        }
      }
    } else {
      LOGGER.infoAll("recordSubjectChange for ", muc.getRoom(), ", suppress because room creation in progress: ", newSubject);
    }

    // Reached both when an event was recorded and when it was suppressed. Either way the room row
    // takes the new subject.
    LOGGER.infoAll("setGroupChatSubject on conversation id ", muc.getRoom(), " subject ", newSubject);
    ContentResolver contentResolver = context.getContentResolver();
    ContentValues values = new ContentValues(1);
    values.put("subject_id", newSubject);
    Uri uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, muc.getRoom());
    contentResolver.update(uri,
        values,
        null,
        null);
  }

  /**
   * Updates the row addressed by room JID. If there is no row, nothing is inserted, so trackMuc
   * has to create the row first.
   */
  public final void setRoomStatus(String roomJid,
                                  int status) {
    ContentValues values = new ContentValues(1);
    values.put("status", status);
    Uri uri = Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, roomJid);
    context.getContentResolver().update(uri, values, null, null);
  }

  /**
   * Inserts a row when the participant is absent, and otherwise updates it only when the stored
   * status differs. Setting a status that is already stored writes nothing.
   */
  public final void setParticipantStatus(MultiUserChat muc,
                                         String jid,
                                         int status) {
    if (!hasParticipant(context, muc.getRoom(), jid)) {
      LOGGER.infoAll("addParticipantToParticipantsTable - adding ", jid, " to ", muc.getRoom(), " with status ", status);
      ContentValues values = new ContentValues(3);
      values.put("group_chat_id", muc.getRoom());
      values.put("remote_bare_jid_id", jid);
      values.put("status_id", status);
      context.getContentResolver().insert(IMProvider.PARTICIPANTS_URI, values);
    } else {
      int existingStatus = getParticipantStatus(muc, jid);
      if (existingStatus != status) {
        LOGGER.infoAll("updateMucParticipantStatus - setting ", jid, " in ", muc.getRoom(), " to ", status);
        ContentValues values = new ContentValues(1);
        values.put("status_id", status);
        Uri participantUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_URI, muc.getRoom());
        Uri participantStatusUri = Uri.withAppendedPath(participantUri, jid);
        context.getContentResolver().update(participantStatusUri,
            values,
            null,
            null);
      }
    }
  }

  public final int getRoomStatus(MultiUserChat muc) {
    return getRoomStatus(context, muc.getRoom());
  }

  /**
   * Returns null when the owner query throws and an empty list when the room has no listed owners.
   * leaveRoomInternal treats the two differently. Owners without a JID are skipped. A 404 error is
   * logged without a stack trace as a room missing on the server.
   */
  public final List<String> getOwnerJids(MultiUserChat muc) {
    List<String> usersJids = new ArrayList<>();
    try {
      for (Affiliate affiliate : muc.getOwners()) {
        String bareJid = affiliate.getJid();
        if (bareJid != null && !bareJid.isEmpty()) {
          usersJids.add(bareJid);
        }
      }
      LOGGER.infoAll("Chatroom ", muc.getRoom(), " has owners: ", usersJids);
    } catch (XMPPException e) {
      XMPPError err = e.getXMPPError();
      if ((err != null) && (err.getCode() == 404)) {
        LOGGER.errorAll("Failed to get list of owner JIDs for chatroom that does not exist at the server: ", muc.getRoom());
      } else {
        LOGGER.errorWithStack("Failed to get list of owner JIDs for chatroom " + muc.getRoom(), e);
      }
      return null;
    }

    return usersJids;
  }

  /**
   * Returns every remote_bare_jid_id stored for the room, whatever its status. The list is empty
   * when there are no rows or no cursor.
   */
  public static List<String> getParticipantJids(Context context,
                                                String roomJid) {
    List<String> jids = new ArrayList<>();
    ContentResolver contentResolver = context.getContentResolver();
    Uri participantUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_URI, roomJid);
    Cursor cursor = contentResolver.query(participantUri, null, null, null, null);

    if (cursor != null) {
      while (cursor.moveToNext()) {
        jids.add(cursor.getString(cursor.getColumnIndex("remote_bare_jid_id")));
      }
      cursor.close();
    }
    return jids;
  }

  /**
   * Returns 0 when no row exists, which setParticipantStatus and removeParticipant treat as no
   * status.
   */
  public final int getParticipantStatus(MultiUserChat muc,
                                        String jid) {
    int participantStatus = 0;
    Uri participantUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_URI, muc.getRoom());
    Uri participantStatusUri = Uri.withAppendedPath(participantUri, jid);
    try (Cursor cursor = context.getContentResolver().query(participantStatusUri, null, null, null, null)) {
      if ((cursor != null) && cursor.moveToFirst()) {
        participantStatus = cursor.getInt(cursor.getColumnIndex("status_id"));
      }
    }
    return participantStatus;
  }

  /**
   * Reconciles stored participants with participantJids. JIDs new to the list are added and stored
   * JIDs missing from it are passed to removeParticipant. Example: the database holds a and b and
   * the list holds b and c. b is dropped from the list as already known, c is added, and a goes to
   * removeParticipant.
   */
  public final void updateParticipants(String roomJid,
                                       MultiUserChat muc,
                                       Date invitationDate,
                                       List<String> participantJids,
                                       boolean areRemovedParticipants) {
    LOGGER.infoAll("Updating participants for room: ", roomJid);
    if (participantJids == null) {
      return;
    }
    // Our own JID is never stored as a participant row by addParticipant, so it stays in the list
    // and reaches addParticipant on each call.
    List<String> knownParticipantsInDatabase = getParticipantJids(context, roomJid);
    List<String> removedParticipants = new ArrayList<>();
    for (String currentParticipant : knownParticipantsInDatabase) {
      if (participantJids.contains(currentParticipant)) {
        // Changes the caller's list in place. After the call it holds only the JIDs that were not
        // stored yet, and joinRoom's owners list is changed this way.
        participantJids.remove(currentParticipant);
      } else {
        removedParticipants.add(currentParticipant);
      }
    }

    // With no invitation date, our own join event is stamped with the current time.
    if (invitationDate == null) {
      invitationDate = new Date();
    }

    LOGGER.infoAll("Participants in the room: ", participantJids);
    for (String jid : participantJids) {
      addParticipant(muc, jid, invitationDate);
    }

    LOGGER.infoAll("Participants no longer in the room: ", removedParticipants);
    for (String jid : removedParticipants) {
      removeParticipant(muc, jid, areRemovedParticipants);
    }
  }

  /**
   * For our own bare JID, records a join event of type 2 with the room's current subject and sets
   * status 1, but only while the room status is 2. A room already at 0 or 1 gets no second join
   * event. Any other JID is set to status 4, which also turns a stored 5 back into 4.
   */
  public void addParticipant(MultiUserChat muc,
                             String jid,
                             Date invitationDate) {
    String localJid = JidUtils.toBareJid(connection.getUser()); // Remove in-band resource
    getRoomStatus(muc);
    if (localJid.equals(jid)) {
      if ((getRoomStatus(muc) != 0) &&
          (getRoomStatus(muc) == 2)) {
        String subject;
        try {
          // The subject is read from the server's room info. If that fails, the join event is
          // still recorded with a null subject.
          RoomInfo roomInfo = MultiUserChat.getRoomInfo(connection, muc.getRoom());
          subject = roomInfo.getSubject();
        } catch (XMPPException exception) {
          LOGGER.errorAll("Failed to get subject on joining", exception);
          subject = null;
        }

        recordRoomEvent(jid, subject, muc, 2, invitationDate);
        setRoomStatus(muc.getRoom(), 1);
      }
    } else {
      if (hasParticipant(context, muc.getRoom(), jid)) {
        getParticipantStatus(muc, jid);
      }
      setParticipantStatus(muc, jid, 4);
    }
  }

  /**
   * True when the provider returns at least one row for the room and JID pair. A null cursor
   * counts as not found.
   */
  public static boolean hasParticipant(Context context,
                                       String roomJid,
                                       String jid) {
    boolean found = false;
    Uri participantUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_URI, roomJid);
    Uri participantStatusUri = Uri.withAppendedPath(participantUri, jid);
    Cursor cursor = context.getContentResolver().query(participantStatusUri, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        found = true;
      }
      cursor.close();
    }
    return found;
  }

  /**
   * Our own JID is never deleted. With areRemovedParticipants false, only rows at status 4 are
   * deleted, so a row stored as banned (5) survives. With true, any row for the JID is deleted.
   */
  public void removeParticipant(MultiUserChat muc,
                                String jid,
                                boolean areRemovedParticipants) {
    String localJid = JidUtils.toBareJid(connection.getUser()); // Remove in-band resource
    // Never remove ourselves; otherwise remove when forced or when the participant is still marked present
    if (!localJid.equals(jid) &&
        (areRemovedParticipants || (getParticipantStatus(muc, jid) == 4))) {
      LOGGER.infoAll("removeParticipantFromParticipantsTable - removing ", jid, " from ", muc.getRoom());
      Uri participantUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_URI, muc.getRoom());
      Uri participantStatusUri = Uri.withAppendedPath(participantUri, jid);
      context.getContentResolver().delete(participantStatusUri, null, null);
    }
  }

  /**
   * Invitations are registered on the connection in setConnection; the room itself is joined
   * from the roster.
   */
  @Override
  public void invitationReceived(Connection conn, String room, String inviter, String reason,
                                 String password, Message message) {
    // The invitation only passes the current time to onChatRoomDate, and the other invitation
    // fields are not used.
    onChatRoomDate(room, new Date());
  }

  public void onChatRoomDate(String chatRoom, Date date) {
    GroupRosterHandler tracker = connectionTracker;
    synchronized (tracker.lock) {
      // Only waits for the tracker's lock; the date is not stored
    }
  }

  /**
   * Grants ownership first, because joinRoom only keeps rooms where the user is an owner. If the
   * grant fails it is logged and the invitation is still sent. The invitation then goes out three
   * ways: a MUC invite with an empty reason, a direct message with a GroupChatInvitation
   * extension, and a membership "joined" message to the room.
   */
  public final void inviteUser(MultiUserChat muc,
                               String jid) {
    LOGGER.infoAll("Inviting ", jid, " to ", muc.getRoom());

    try {
      muc.grantOwnership(jid);
    } catch (XMPPException e) {
      LOGGER.errorWithStack("invite - exception", e);
    }

    // First the MUC's chatroom.
    muc.invite(jid, "");

    // Now send directly to the client.
    Message message = new Message(jid);
    // Each direct invitation gets a fresh random packet ID.
    message.setPacketID(UUID.randomUUID().toString());
    message.addExtension(new GroupChatInvitation(muc.getRoom()));
    connection.sendPacket(message);
    sendMembershipMessage(muc, jid, RoomEvent.joined);
  }

  /**
   * Body example: "groupmembership.tags.vendor.example:JID=user@host&Action=joined". The action
   * is the RoomEvent name as written, in lower case. Send failures are only logged.
   */
  public final void sendMembershipMessage(MultiUserChat muc,
                                          String jid,
                                          RoomEvent event) {
    try {
      Message chatKeeperMessage = muc.createMessage();
      String actionPart = GROUP_MEMBERSHIP_MESSAGE_ACTION_FIELD + event;
      chatKeeperMessage.setBody(GROUP_MEMBERSHIP_MESSAGE_PREFIX + GROUP_MEMBERSHIP_MESSAGE_JID_FIELD + jid + actionPart);
      muc.sendMessage(chatKeeperMessage);
    } catch (XMPPException e) {
      LOGGER.errorAll("Error sending group membership message", e);
    }
  }

  /**
   * Returns true when the room has no roster entry or when removing it works. Only an
   * XMPPException makes it false, and leaveRoomInternal then keeps listening to the room.
   */
  public final boolean removeFromRoster(String roomJid) {
    boolean success = true;
    try {
      RosterEntry rosterEntry = connection.getRoster().getEntry(roomJid);
      if (rosterEntry != null) {
        LOGGER.infoAll("Remove ", roomJid, " from roster");
        connection.getRoster().removeEntry(rosterEntry);
      }
    } catch (XMPPException e) {
      LOGGER.errorWithStack("Failed to remove " + roomJid + " from roster", e);
      success = false;
    }
    return success;
  }

  /**
   * This uses the bare JID from getUser(). Ownership is dropped to admin before leaving. If the
   * affiliation change throws, leave() is not attempted and false is returned.
   */
  public final boolean revokeOwnershipAndLeave(MultiUserChat muc) {
    String localJid = JidUtils.toBareJid(connection.getUser());
    boolean success = true;
    try {
      LOGGER.infoAll("Revoke ownership for ", muc.getRoom(), " ", localJid);
      muc.revokeOwnership(localJid);
      muc.leave();
    } catch (XMPPException e) {
      LOGGER.errorWithStack("Exception while revoking ownership and leaving " + muc.getRoom(), e);
      success = false;
    }

    return success;
  }

  /**
   * Works only for rooms held in mucs. When isAdmin is true it first sends a "left" membership
   * message for our own bare JID. An untracked room just has its status set to 2, and the method
   * returns false.
   */
  public boolean leaveRoom(String roomJid,
                           boolean isAdmin) {
    MultiUserChat muc = mucs.get(roomJid);
    if (muc != null) {
      LOGGER.infoAll("leaveRoom for ", roomJid);
      if (isAdmin) {
        sendMembershipMessage(muc, JidUtils.toBareJid(connection.getUser()), RoomEvent.left);
      }
      return leaveRoomInternal(muc, false, true);
    }
    LOGGER.infoAll("leaveRoom for ", roomJid, ", not in room");
    // Set status nonetheless
    setRoomStatus(roomJid, 2);
    return false;
  }

  /**
   * Returns true only when the room was destroyed or when ownership was revoked and the room left
   * without an exception. A banned leave touches nothing on the server and returns false. Whatever
   * happens inside, the room is removed from mucs at the end.
   */
  public boolean leaveRoomInternal(MultiUserChat muc,
                                   boolean isBanned,
                                   boolean createNotification) {
    boolean roomRemoved = false;
    // Locks on the MultiUserChat object itself, so two leaves of the same instance run one after
    // the other. The second sees status 2 and skips the body.
    synchronized (muc) {
      LOGGER.infoAll("Begin synchronized leaveRoom for ", muc.getRoom());
      // A room already at status 2 keeps its listeners, roster entry and events untouched. It is
      // only dropped from mucs.
      if (getRoomStatus(muc) != 2) {
        removeListeners(muc);
        // Listeners are detached before the roster change. If the roster removal fails they are
        // put back, so the room stays active.
        if (removeFromRoster(muc.getRoom())) {
          String localJid = JidUtils.toBareJid(connection.getUser());

          if (!isBanned) {
            List<String> owners = getOwnerJids(muc);
            // An empty owner list, or one holding only our own bare JID, means no one else
            // remains, so the room is destroyed. If destroying throws, the fallback is to revoke
            // ownership and leave, and roomRemoved stays false.
            if (owners == null) {
              // Owners could not be listed; nothing more to do here.
            } else if (owners.isEmpty() || ((owners.size() == 1) && owners.get(0).equals(localJid))) {
              // No other owners, so remove the room
              try {
                // Destroys with no reason and no alternate room.
                muc.destroy(null, null);
                roomRemoved = true;
              } catch (Exception e) {
                revokeOwnershipAndLeave(muc);
              }
            } else {
              // Still other owners; leave and ensure other group participants get departure notification
              roomRemoved = revokeOwnershipAndLeave(muc);
            }
          }

          if (createNotification) {
            // Records event type 11 when banned and 5 otherwise. wasLeftOrRemoved treats both as a
            // departure.
            recordRoomEvent(localJid, null, muc, isBanned ? 11 : 5, new Date());
          }
          setRoomStatus(muc.getRoom(), 2);
        } else {
          // Still in the roster, so keep listening to the room
          addListeners(muc);
        }
      }
      LOGGER.infoAll("End synchronized leaveRoom for ", muc.getRoom());
    }

    LOGGER.infoAll("Stop tracking muc: ", muc.getRoom(), ", ", muc);
    mucs.remove(muc.getRoom());
    return roomRemoved;
  }

  /**
   * Creates and attaches five listeners at most once per room JID. A second MultiUserChat object
   * for a room that already has a bundle gets no listeners.
   */
  public final void addListeners(MultiUserChat muc) {
    ListenerBundle bundle = listeners.get(muc.getRoom());
    if (bundle != null) {
      return;
    }

    bundle = new ListenerBundle();
    bundle.subjectListener = new SubjectListener(this, muc);
    bundle.roomListener = new RoomListener(context, muc);
    bundle.packetListener = new RoomPacketListener(this, muc);
    bundle.presenceListener = new RoomPresenceListener(this, muc);
    bundle.messageListener = new RoomMessageListener(this, muc);
    listeners.put(muc.getRoom(), bundle);

    // MultiUserChat adds each listener only once; the packet listener is guarded by the bundle check above.
    muc.addSubjectUpdatedListener(bundle.subjectListener);
    muc.addUserStatusListener(bundle.roomListener);
    muc.addParticipantListener(bundle.packetListener);
    muc.addParticipantStatusListener(bundle.presenceListener);
    muc.addMessageListener(bundle.messageListener);
  }

  /**
   * Detaches the bundle stored for the room JID, so it must be called with the MultiUserChat the
   * bundle was added to. A room with no bundle is left as is.
   */
  public final void removeListeners(MultiUserChat muc) {
    ListenerBundle bundle = listeners.get(muc.getRoom());
    if (bundle == null) {
      return;
    }

    muc.removeSubjectUpdatedListener(bundle.subjectListener);
    muc.removeUserStatusListener(bundle.roomListener);
    muc.removeParticipantListener(bundle.packetListener);
    muc.removeParticipantStatusListener(bundle.presenceListener);
    muc.removeMessageListener(bundle.messageListener);

    listeners.remove(muc.getRoom());

  }

  /**
   * Starts tracking a room the first time it is seen: adds it to mucs, creates its database row if
   * missing, and can add a roster entry. If the room JID is already tracked, the whole call is
   * skipped, including the database and roster steps.
   */
  public final void trackMuc(MultiUserChat muc,
                             boolean isNewRoom,
                             String subject,
                             boolean createRoster) {
    if (mucs.containsKey(muc.getRoom())) {
      // If we've already got a muc, use that one not this one.
      return;
    }

    LOGGER.infoAll("Track new muc: ", muc.getRoom(), ", ", muc);
    mucs.put(muc.getRoom(), muc);

    // Check if this MUC is already in the database
    ContentResolver contentResolver = context.getContentResolver();
    boolean foundRoomInDatabase = false;
    Cursor cursor = contentResolver.query(Uri.withAppendedPath(IMProvider.GROUP_CHAT_URI, muc.getRoom()), null, null, null, null);
    if (cursor != null) {
      // A row exists when the provider returns any rows for the room JID. A null cursor counts as
      // no row.
      foundRoomInDatabase = cursor.getCount() > 0;
      cursor.close();
    }

    // The room's own subject wins. The given subject is used only when the room reports null or
    // empty, and it may be null too.
    String mucSubject = muc.getSubject();
    if ((mucSubject == null) || (mucSubject.length() == 0)) {
      if (subject == null) {
        LOGGER.info("addMucToDatabase - null suggestedSubject!");
      } else {
        LOGGER.infoAll("addMucToDatabase - replaced null from muc.getSubject() with ", subject);
      }

      mucSubject = subject;
    }

    // A new room starts at status 0, which keeps recordSubjectChange from recording events while
    // it is being created. A room joined from elsewhere starts at status 2, so addParticipant will
    // record our join. Mute starts at 0.
    if (!foundRoomInDatabase) {
      ContentValues values = new ContentValues(4);
      values.put("group_chat_id", muc.getRoom());
      values.put("subject_id", mucSubject);
      values.put("notifications_id", 0);
      if (isNewRoom) {
        values.put("status", 0);
      } else {
        values.put("status", 2);
      }

      contentResolver.insert(IMProvider.GROUP_CHAT_URI, values);
    } else if (mucSubject != null) {
      recordSubjectChange(muc, "", mucSubject);
    }

    if (createRoster) {
      try {
        LOGGER.infoAll("creating roster entry for ", muc.getRoom(), " to tell server that this client is in this chat");
        // The roster entry uses the room JID as both address and display name and has no groups.
        // Failures are logged and ignored.
        connection.getRoster().createEntry(muc.getRoom(), muc.getRoom(), null);
      } catch (Exception e) {
        LOGGER.errorWithStack("addNewMuc - createEntry exception", e);
      }
    }

  }

  /**
   * Records an event with no object JID and no message ID.
   */
  public void recordRoomEvent(String member,
                              String subject,
                              MultiUserChat muc,
                              int kindOfEvent,
                              Date date) {
    insertGroupChatEvent(context, member, null, subject, muc, kindOfEvent, date, null);
  }

  /**
   * Only the newest item by date is checked. Types 5, 9 and 11 count as a departure. Example: if
   * the newest item is a type-2 join that followed an earlier type-5 leave, the result is false.
   */
  public boolean wasLeftOrRemoved(String roomJid) {
    boolean kickedFlag = false;

    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.GROUP_CHAT_ITEMS_URI, roomJid), null, null, null, "date DESC");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // Check if the latest event was leaving or being removed from this room
        int type = cursor.getInt(cursor.getColumnIndex("type_id"));
        if ((type == 5) ||
            (type == 9) ||
            (type == 11)) {
          kickedFlag = true;
        }
      }
      cursor.close();
    }

    return kickedFlag;
  }

  /**
   * Returns the later of two dates: the newest undeleted conversation message, and the newest
   * event of type 6, 7 or 2. Either one may be missing. Example: a message at 1000 ms and an event
   * at 1500 ms give 1500. When the dates are equal, the message date is returned. The result is
   * null only when neither exists.
   */
  public final Date getRoomLeaveDate(String roomJid) {
    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.CONVERSATION_URI, roomJid),
        null,
        "deleted=0",
        null,
        "date DESC");
    Date messageDate = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        messageDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        cursor.getString(cursor.getColumnIndex("text"));
      }
      cursor.close();
    }

    cursor = context.getContentResolver().query(Uri.withAppendedPath(IMProvider.GROUP_CHAT_ITEMS_URI, roomJid),
        null,
        "type_id = 6 OR type_id = 7 OR type_id = 2",
        null,
        "date DESC");


    Date eventDate = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        eventDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        cursor.getInt(cursor.getColumnIndex("type_id"));
      }
      cursor.close();
    }

    if (messageDate == null) {
      if (eventDate == null) {
        return null;
      } else {
        return eventDate;
      }
    } else if (eventDate == null) {
      return messageDate;
    } else if (eventDate.after(messageDate)) {
      return eventDate;
    }
    return messageDate;
  }


  /**
   * Joins unless already joined, then keeps the room only if our bare JID is among its owners.
   * Otherwise it leaves through leaveRoomInternal. A 403 error on join marks us banned but keeps
   * the room object so the leave path can record event 11. Any other failure drops the room
   * object, and nothing more happens.
   */
  public final void joinRoom(String roomJid,
                             MultiUserChat muc,
                             boolean createRosterEntry,
                             Date invitationDate) {

    String user = connection.getUser();
    MultiUserChat _muc = muc;
    boolean isBanned = false;
    if (muc.isJoined()) {
      LOGGER.infoAll("joinRoom - already joined to MUC ", roomJid);
    } else {
      try {
        DiscussionHistory historyConfig = new DiscussionHistory();
        Date lastHistory = null;

        // History starts from the invitation date when there is one. Otherwise it starts from the
        // last activity, but only when the newest event was not a departure. In every other case
        // it starts from now.
        if (invitationDate != null) {
          // This is an invitation so ask for room history since the invitation
          // date, but no more.
          LOGGER.info("Invitation date was specified");
          lastHistory = invitationDate;
        } else if (!wasLeftOrRemoved(roomJid)) {
          lastHistory = getRoomLeaveDate(roomJid);
          LOGGER.info("Last item was not left or removed from room");
        }
        if (lastHistory == null) {
          LOGGER.info("Timestamp is null, use time now");
          lastHistory = new Date();
        }
        historyConfig.setSince(lastHistory);
        LOGGER.infoAll("Join MUC ", roomJid, " with history since ", lastHistory);

        // The full user string, resource included, is used as the room nickname, and the reply
        // timeout comes from SmackConfiguration.
        muc.join(user, null, historyConfig, SmackConfiguration.getPacketReplyTimeout());
        LOGGER.infoAll("Joined MUC ", roomJid, " with history since ", lastHistory);
      } catch (XMPPException e) {
        XMPPError error = e.getXMPPError();
        if ((error != null) && (error.getCode() == 403)) {
          LOGGER.infoAll("Have been banned from chat: ", error);
          isBanned = true;
        } else {
          LOGGER.errorWithStack("joinRoom - join exception", e);
          _muc = null;
        }
      } catch (Exception exc) {
        LOGGER.errorWithStack("joinRoom - exception", exc);
        _muc = null;
      }
    }

    // Also reached when the room was already joined, so an existing membership is checked against
    // the current owner list each time.
    if (_muc != null) {
      String bareJid = JidUtils.toBareJid(connection.getUser());
      List<String> owners = null;
      boolean joinedAndOwner = false;
      owners = getOwnerJids(_muc);
      // A null owner list, meaning the query failed, is treated like not being an owner and leads
      // to leaving the room.
      if ((owners != null) && owners.contains(bareJid)) {
        joinedAndOwner = true;
      }

      if (joinedAndOwner) {
        trackMuc(_muc, false, _muc.getSubject(), createRosterEntry);
        addListeners(_muc);
        // The owner list stands in as the full participant list. updateParticipants empties it of
        // already-stored JIDs and deletes stored participants no longer among the owners.
        updateParticipants(roomJid, _muc, invitationDate, owners, false);
      } else {
        LOGGER.info("Leaving chat since no longer an owner");
        leaveRoomInternal(_muc, isBanned, true);
      }
    }
  }

  /**
   * Waits for any setConnection or onChatRoomDate holding the tracker's lock, then asks the
   * tracker to join without an invitation date. Every Throwable is caught and logged, so callers
   * never see a failure.
   */
  public void joinChatRoom(String roomJid) {
    try {
      GroupRosterHandler tracker = connectionTracker;
      synchronized (tracker.lock) {
        // Waits for any connection change in progress
      }
      tracker.joinRoomFromRoster(roomJid, null);
    } catch (Throwable e) {
      LOGGER.errorAll("Failed to join room: ", e);
    }
  }
}
