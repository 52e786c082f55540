/*
 * Builds the JSON body of a contact delete request from the contacts it holds, then logs the body
 * at warn level before returning it.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import max.SyncContacts.Contact;

/**
 * A request to delete one or more contacts.
 */
public final class DeleteContactsRequest extends ContactRequest {
  public static final TaggedLogger LOG =
    new TaggedLogger(DeleteContactsRequest.class);
  public final ArrayList<Contact> deletedContacts;

  public DeleteContactsRequest(ArrayList<Contact> deletedContacts) {
    Intrinsics.checkNotNullParameter(deletedContacts, "deletedContacts");
    this.deletedContacts = deletedContacts;
  }

  @Override
  public String getBody() {
    StringBuilder sb = CommonUtils.newStringBuilder(
      "{\"_Action\":\"delete\",\"Contact\":[");
    // Each contact adds one object holding its UID, followed by a comma, so the array gets one
    // object per contact in list order.
    for (Contact contact : this.deletedContacts) {
      sb.append(
        "{\"UID\":\"")
        .append(contact.uid)
        .append("\"},");
    }
    String data = CommonUtils.appendChecked(sb, "]}", "builder.toString()");
    LOG.warn("delete data: " + data);
    return data;
  }

  @Override
  public ArrayList<Contact> getContacts() {
    return this.deletedContacts;
  }
}
