/*
 * Handles two steps of a choose-additional-identity dialog in ConfigureBusinessSimActivity,
 * passing the choice between them through a shared ValueHolder. Kind 0 handles a list-item click:
 * it stores the identity at the clicked index and enables the positive button. Kind 1 handles
 * confirm: it logs the stored identity and passes it to showConfirmDialog.
 */
package max;
import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import android.widget.Button;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

import java.util.List;

public final class ConfigureSimClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object activity;
  public final Object extra;
  public final Object identity;

  public ConfigureSimClickListener(int i, Object obj, Object obj2, Object obj3) {
    this.kind = i;
    this.activity = obj;
    this.extra = obj2;
    this.identity = obj3;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    int i2 = this.kind;
    if (i2 != 0) {
      if (i2 != 1) {
        // Any kind other than 0 or 1 throws a NullPointerException.
        throw null;
      } else {
        ConfigureBusinessSimActivity.log.logUser("Clicked 'Confirm' for '" + (String) ((ValueHolder) this.identity).value + "' on choose matching additional identity dialog");
        String chosenIdentity = (String) ((ValueHolder) this.identity).value;
        // Throws if no identity has been stored in the holder yet.
        Intrinsics.checkNotNull(chosenIdentity);
        ((ConfigureBusinessSimActivity) this.activity).showConfirmDialog(chosenIdentity);
      }
    } else {
      ValueHolder valueHolder = (ValueHolder) this.identity;
      List<String> list = ((ConfigureBusinessSimActivity) this.activity).getAdditionalIdentities();
      Intrinsics.checkNotNull(list);
      // i is the clicked list position, so it must follow the order of getAdditionalIdentities.
      valueHolder.value = list.get(i);
      AlertDialog alertDialog = (AlertDialog) (!(dialogInterface instanceof AlertDialog) ? null : dialogInterface);
      if (alertDialog != null) {
        // Button -1 is the dialog's positive button, and enabling it lets the user confirm once an
        // item is chosen.
        Button button = alertDialog.getButton(-1);
        if (button != null) {
          button.setEnabled(true);
        }
      }
    }
  }
}
