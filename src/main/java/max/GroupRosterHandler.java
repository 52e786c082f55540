/*
 * Holds roster-related group chat state and joins rooms through the shared GroupChatManager on
 * request. The handler starts active, with an empty set of pending rooms, an empty map of presence
 * join times and its own lock object.
 */
package max;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GroupRosterHandler {
   public static final TaggedLogger log;
   public boolean active;
   public XmppConnection connection;
   public final GroupChatManager groupChatManager;
   public final Object lock;
   public final Set<String> pendingRooms;
   public final Map<String, Date> roomPresenceJoinTimes;


   static {
      TaggedLogger logger = new TaggedLogger(GroupRosterHandler.class);
      log = logger;
   }

   public GroupRosterHandler(GroupChatManager groupChatManager) {
      this.groupChatManager = groupChatManager;
      this.pendingRooms = new HashSet<>();
      this.roomPresenceJoinTimes = new HashMap<>();
      this.lock = new Object();
      this.active = true;
   }

   /**
    * Does nothing when the manager has no connection. Otherwise it reads the room's stored status
    * from the manager's context and, unless that status is 0, joins the room through the manager.
    */
   public final void joinRoomFromRoster(String roomName, Date date) {
      GroupChatManager manager = this.groupChatManager;
      if(manager.connection != null) {
         int status = GroupChatManager.getRoomStatus(manager.context, roomName);
         TaggedLogger logger = GroupChatManager.LOGGER;
         logger.infoAll("joinRoomFromRoster: ", roomName, " status ", status);
         // Status 0 marks a room that is still being created
         if(status == 0) {
            logger.info("joinRoomFromRoster ignoring room during creation");
         } else {
            MultiUserChat chat = manager.mucs.get(roomName);
            // A new MultiUserChat is built on the manager's connection only when none is cached
            // under this room name in manager.mucs; this method does not store it.
            manager.joinRoom(roomName, chat == null ? new MultiUserChat(manager.connection, roomName) : chat, false, null);
         }
      }
   }

}
