/*
 * Dialog click handler that confirms deleting a group contact. It logs the id, sends an analytics
 * event through Koin's root scope, deletes the contact's group-contact URI and members URI in one
 * batch, and then closes the hosting activity if one was given.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class GroupContactDeleteListener
  implements DialogInterface.OnClickListener
{
  /**
   * Id of the group contact; it selects both delete URIs and appears in each log line.
   */
  public final long contactId;
  public final Context context;
  public final Activity activity;
  
  public GroupContactDeleteListener(long contactId, Context context, Activity activity)
  {
    this.contactId = contactId;
    this.context = context;
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Only the dialog is checked for null; the which argument is not read.
    Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
    DeleteGroupContactDialog.Companion.getLogger().debug(CommonUtils.newStringBuilder("Confirmed delete of group contact: ").append(contactId).toString());
    DeleteGroupContactDialog.Companion companion = DeleteGroupContactDialog.Companion;
    ((AnalyticsTracker)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("Group Contact deleting");
    TaggedLogger groupLogger = GroupContactManager.LOG;
    // Removes both the group contact and its data rows in one batch
    ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
    operations.add(ContentProviderOperation.newDelete(GroupContactManager.getGroupContactUri(contactId)).build());
    // The second delete targets the members URI built from the same contact id.
    operations.add(ContentProviderOperation.newDelete(GroupContactManager.getMembersUri(contactId)).build());
    // A failed batch is only logged with the id; execution continues and the activity is still
    // finished.
    if (!GroupContactManager.applyBatch(context, operations)) {
      GroupContactManager.LOG.errorAll("Failed to delete group contact with ID: ", contactId);
    }
    // The activity is optional; with none, nothing is closed after the delete.
    if (activity != null) {
      activity.finish();
    }
  }
}
