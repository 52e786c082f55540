/*
 * Offers to send an email to one address. It first asks the package manager which activities
 * handle a SENDTO mailto intent. If there are none, it shows a message dialog. Otherwise it builds
 * a plain-text SEND intent carrying the address and shows a contact action dialog offering those
 * clients. The static query can also be called on its own.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for reusing the code to send an email to an email address.
 *
 */
public final class EmailIntentHelper {
    public static final EmailIntentHelper INSTANCE = null;
    public static final TaggedLogger LOG = new TaggedLogger(EmailIntentHelper.class);

    public static final List<ResolveInfo> queryEmailClients(PackageManager packageManager) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        ArrayList contacts = new ArrayList<>();
        // SENDTO with a bare mailto URI matches apps that handle email, rather than every app that
        // accepts text.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        // Flag 0 applies no extra matching flags to the query.
        final List queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "packageManager.queryIntentActivities(intent, 0)");
        // The results are copied into a new list that the caller can modify.
        contacts.addAll(queryIntentActivities);
        contacts.size();
        return contacts;
    }

    public final Context context;

    public EmailIntentHelper(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void sendEmail(final String emailAddress) {
        Intrinsics.checkNotNullParameter(emailAddress, "emailAddress");
        final PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "context.packageManager");
        final List<ResolveInfo> emailClients = queryEmailClients(packageManager);
        // With no email app installed, the user sees an explanatory message instead of a chooser.
        if (emailClients.isEmpty()) {
            final AppChooserDialog.Companion companion = AppChooserDialog.Companion;
            Context context = this.context;
            String string = context.getString(R.string.no_client_title);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.no_client_title)");
            String string2 = context.getString(R.string.no_email_client_message);
            Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.stri\u2026.no_email_client_message)");
            companion.showMessage(context, string, string2);
        } else {
            // SEND carries the address in EXTRA_EMAIL as a string array. The clients found by the
            // SENDTO query are offered as the choices.
            Intent intent2 = new Intent("android.intent.action.SEND");
            intent2.putExtra("android.intent.extra.EMAIL", new String[]{emailAddress});
            intent2.setType("text/plain");
            Object dialogCompanion = ContactActionDialog.Companion;
            Context context2 = context;
            String string3 = context2.getString(R.string.send_email);
            Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.string.send_email)");
            // The dialog receives the intent, the found clients and the address as a one-element
            // list, plus a fixed label string.
            new ContactActionDialog(context2, string3, new ShareIntentRequest.AddressesRequest(intent2, emailClients, CollectionsKt.listOf(emailAddress)), null, "Contact emailed", null).show();
        }
    }

}
