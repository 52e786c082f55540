/*
 * Base class for one step of a sync loop driven by a bit mask of pending work. process runs the
 * step only when its flags overlap the current mask, and afterwards adds nextFlags. runWork calls
 * the subclass's doWork and turns its exceptions into notifications, logouts,
 * WorkItemFailedException or SessionTerminatedException. The returned mask clears this item's
 * flags and adds whatever doWork returned, so each result feeds the next item. Account, request
 * manager and sync thread come from the parameters at construction.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public abstract class WorkItem implements KoinComponent {
   public final String name;
   /**
    * Bits that select this item; runWork clears them from the mask when doWork finishes without a
    * session-expiry respin.
    */
   public final long flags;
   /**
    * Bits added after the item runs, unless it threw something other than
    * ContinuableRequestException.
    */
   public final long nextFlags;
   public final TaggedLogger log;
   public final String accountId;
   public final Mailbox account;
   public final WorkRequestManager requestManager;
   public final MailboxSyncThread syncThread;

   public WorkItem(WorkItemParameters parameters, String name, long flags, long nextFlags) {
      super();
      this.name = name;
      this.flags = flags;
      this.nextFlags = nextFlags;
      this.log = new TaggedLogger(name, null);
      this.accountId = parameters.accountId;
      this.account = parameters.account;
      MailboxSyncThread syncThread = parameters.syncThread;
      this.requestManager = syncThread.getWorkRequestManager();
      this.syncThread = syncThread;
   }

   public final Mailbox getAccount() {
      return this.account;
   }

   public final MailboxSyncThread getSyncThread() {
      return this.syncThread;
   }

   public final String getName() {
      return this.name;
   }

   public final void handleIoException(IOException e) {
      this.log.error("IO exception " + e);
      // Thread.interrupted also clears the interrupt status, so the interrupt is consumed here and
      // the notification is skipped.
      if (!Thread.interrupted()) {
         ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).notifyError(this.accountId, e);
      }

   }

   /**
    * Either grows the mask or ends the session. Example: currentFlags 0x5 and newFlags 0x2 return
    * 0x7, and this item's own flags stay set because runWork returns this value directly. With
    * newFlags 0 it logs the session out and throws SessionTerminatedException.
    */
   public final long handleSessionExpired(SessionExpiredException e, long currentFlags) throws SessionTerminatedException {
      this.log.info("Handling session expired exception");
      long newFlags = e.newFlags;
      if (newFlags != 0L) {
         this.log.info("Session expiry exception says to respin with new flags");
         return currentFlags | newFlags;
      } else {
         this.log.info("Session expiry exception and no new flags, killing session");
         CommPortalConnection tracker = this.syncThread.store;
         String id = e.id;
         Object[] properties = new Object[]{"Work Item", this.name, "Type", null, null, null};
         properties[3] = SessionExpiredException.class.getName();
         properties[4] = "Type";
         String message = e.getMessage();
         properties[5] = message == null ? "No message" : message;
         tracker.logout(id, "Session Expired", properties);
         throw new SessionTerminatedException();
      }
   }

   /**
    * Always ends by throwing WorkItemFailedException, after reporting to NotifyService and logging
    * the session out with a "JSON Error" reason.
    */
   public final void handleCorruptData(CorruptDataException e) throws WorkItemFailedException {
      this.log.errorWithStack("Corrupt data exception", e);
      ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).notifyError(this.accountId, e);
      CommPortalConnection tracker = this.syncThread.store;
      String id = e.id;
      Object[] properties = new Object[]{"Work Item", this.name, "Type", null, null, null};
      properties[3] = CorruptDataException.class.getName();
      properties[4] = "Type";
      String message = e.getMessage();
      properties[5] = message == null ? "No message" : message;
      tracker.logout(id, "JSON Error", properties);
      throw new WorkItemFailedException();
   }

   @Override
   public Koin getKoin() {
      return KoinJavaComponent.getKoin();
   }

   /**
    * Reports the error, then always throws WorkItemFailedException through sneakyThrow, so this
    * method needs no throws clause.
    */
   public void handleVvmException(VvmException e) {
      try {
         this.log.errorWithStack("Generic VVM exception", e);
         ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).notifyError(this.accountId, e);
         throw new WorkItemFailedException();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Wraps doWork so checked exceptions escape undeclared through sneakyThrow.
    * ContinuableRequestException and InterruptedIOException pass up unchanged for process and the
    * loop to handle.
    */
   public long runWork(long currentFlags) {
      try {
         long result;
         // Catch order matters: SocketTimeoutException is an InterruptedIOException, which is an
         // IOException, so the narrower handlers must come first or timeouts would be handled as
         // generic IO errors.
         try {
            result = this.doWork();
         } catch (SocketTimeoutException e) {
            this.log.error("Socket timeout");
            ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).notifyError(this.accountId, e);
            throw new WorkItemFailedException();
         } catch (InterruptedIOException e) {
            this.log.errorWithStack("interrupted IO", e);
            throw e;
         } catch (IOException e) {
            this.handleIoException(e);
            throw new WorkItemFailedException();
         } catch (CorruptDataException e) {
            this.handleCorruptData(e);
            // Not reached: handleCorruptData always throws.
            throw null;
         } catch (BadCredentialsException e) {
            this.log.warn("PIN/password/Token no good");
            throw e;
         } catch (LoginRetryLimitException e) {
            this.log.warn("Login retry limit exceeded");
            throw new BadCredentialsException();
         } catch (ContinuableRequestException e) {
            throw e;
         } catch (SessionExpiredException e) {
            return this.handleSessionExpired(e, currentFlags);
         } catch (UpgradeRequiredException e) {
            this.log.error("Need to upgrade application");
            ((NotifyService) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotifyService.class), null, null)).notifyUpgradeRequired(this.accountId);
            result = 0L;
         } catch (VvmException e) {
            this.handleVvmException(e);
            result = 0L;
         }

         // Clears this item's bits, then adds doWork's. Example: currentFlags 0b1011, flags 0b0010
         // and result 0b0100 give 0b1001 | 0b0100 = 0b1101.
         return currentFlags & ~this.flags | result;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns the mask unchanged when none of this item's flags are set. An interrupted thread is
    * stopped here with InterruptedIOException before any work, and the check also clears the
    * interrupt status.
    */
   public long process(long currentFlags) throws InterruptedIOException {
      if (Thread.interrupted()) {
         this.log.info("Thread(" + this.syncThread.getId() + ") was interrupted");
         throw new InterruptedIOException();
      }

      if ((this.flags & currentFlags) != 0L) {
         try {
            // Lets the compiler accept the catch of an exception thrown undeclared.
            if (false) {
               throw (ContinuableRequestException) null;
            }
            currentFlags = this.runWork(currentFlags);
         } catch (ContinuableRequestException e) {
            long failedFlags = e.flags;
            String hexFlags = Long.toString(failedFlags, 16);
            this.log.warn("Request failed but continuing with the loop with flags: " + hexFlags);
            // The failed request's flags go back into the mask, so that work stays pending.
            currentFlags |= failedFlags;
         }

         Long.toString(this.nextFlags, 16);
         // Follow-up bits are added after success and after a continuable failure alike.
         currentFlags |= this.nextFlags;
      }

      return currentFlags;
   }

   /**
    * Subclasses do the work and return extra flag bits to add to the mask; returning 0 adds none.
    */
   public abstract long doWork() throws IOException, VvmException, JSONException, ServiceException, MailboxException;

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
