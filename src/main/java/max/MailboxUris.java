/*
 * Content URIs for the app's provider, built once at class load. Mailbox sits under the base URI,
 * and inbox and trash sit under mailbox.
 */
package max;

import android.net.Uri;

public final class MailboxUris {

  public static final Uri BASE_URI = Uri.parse("content://com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241");

  public static final Uri MAILBOX_URI = Uri.withAppendedPath(BASE_URI, "mailbox");

  public static final Uri INBOX_URI = Uri.withAppendedPath(MAILBOX_URI, "inbox");

  public static final Uri TRASH_URI = Uri.withAppendedPath(MAILBOX_URI, "trash");
}
