/*
 * Reacts to a subject-change packet by storing the new subject on the chat and snapshotting the
 * chat's listeners under its lock. It then records the change, with the sender's user part,
 * through each listener.
 */
package max;

import java.util.Arrays;

public class SubjectUpdatedHandler implements da4 {
   public final ih4 chat;

   public SubjectUpdatedHandler(ih4 chat) {
      this.chat = chat;
   }

   @Override
   public void b(vb4 packet) {
      ub4 message = (ub4) packet;
      this.chat.c_3 = message.f();
      ih4 muc = this.chat;
      String subject = message.f();
      String from = message.getFrom();
      int size;
      ph4[] listeners;
      // Copying under the lock lets listeners be notified outside it, so changes to the set during
      // notification do not disturb the loop.
      synchronized (muc.h) {
         size = muc.h.size();
         listeners = new ph4[size];
         muc.h.toArray(listeners);
      }

      pb4 logger = ih4.p;
      logger.b("Firing subject updated listener with: " + Arrays.toString(listeners));
      if (size == 0) {
         logger.c("No subject change loggers: ", new Exception());
      }

      for (int i = 0; i < size; i++) {
         ph4 listener = listeners[i];
         try {
            // A listener of another type fails this cast; the outer catch logs it and the loop
            // goes on to the rest.
            ChatSubjectListener subjectListener = (ChatSubjectListener) listener;
            String user = JidUtils.parseUser(from);
            try {
               subjectListener.chatStore.recordSubjectChange(subjectListener.chatId, user, subject);
            } catch (Exception e) {
               ChatSubjectListener.log.errorWithStack("subjectUpdated failed recordSubjectChange", e);
            }
         } catch (Exception e) {
            ih4.p.c("Hit exception notifying listener of updated subject: ", e);
         }
      }
   }
}
