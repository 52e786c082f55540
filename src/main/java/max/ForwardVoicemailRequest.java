/*
 * Immutable value holding the options for forwarding one voicemail message: its id, the recipient
 * list and three flags. equals and hashCode both cover all five fields, so requests with the same
 * contents compare equal and hash alike.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ForwardVoicemailRequest {
   public final long messageId;
   public final List<String> recipients;
   public final boolean shouldCoverNoteBeIncluded;
   public final boolean isUrgent;
   public final boolean isPrivate;

   public ForwardVoicemailRequest(long messageId, List<String> recipients, boolean shouldCoverNoteBeIncluded, boolean isUrgent, boolean isPrivate) {
      Intrinsics.checkNotNullParameter(recipients, "recipients");
      this.messageId = messageId;
      this.recipients = recipients;
      this.shouldCoverNoteBeIncluded = shouldCoverNoteBeIncluded;
      this.isUrgent = isUrgent;
      this.isPrivate = isPrivate;
   }

   @Override
   public boolean equals(Object other) {
      // The same instance is equal at once; otherwise the other object must be a
      // ForwardVoicemailRequest with the same id, recipient lists equal element by element under
      // List.equals, and identical flags.
      if (this != other) {
         if (other instanceof ForwardVoicemailRequest) {
            ForwardVoicemailRequest request = (ForwardVoicemailRequest)other;
            if (this.messageId == request.messageId && Intrinsics.areEqual(this.recipients, request.recipients) && this.shouldCoverNoteBeIncluded == request.shouldCoverNoteBeIncluded && this.isUrgent == request.isUrgent && this.isPrivate == request.isPrivate) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Each step adds one field's hash and multiplies by 31, and a flag adds 1 when true.
      // Example: messageId 1, empty recipients (hash 1) and all flags false give 31, then 992,
      // 30752, 953312, and 953312 is returned.
      int result = Long.hashCode(this.messageId) * 31;
      List<String> recipients = this.recipients;
      result = (result + (recipients != null ? recipients.hashCode() : 0)) * 31;
      result = (result + (this.shouldCoverNoteBeIncluded ? 1 : 0)) * 31;
      result = (result + (this.isUrgent ? 1 : 0)) * 31;
      return result + (this.isPrivate ? 1 : 0);
   }

   @Override
   public String toString() {
       return "ForwardVoicemailRequestModel(messageId=" + this.messageId + ", recipients=" + this.recipients + ", shouldCoverNoteBeIncluded=" + this.shouldCoverNoteBeIncluded + ", isUrgent=" + this.isUrgent + ", isPrivate=" + this.isPrivate + ")";
   }
}
