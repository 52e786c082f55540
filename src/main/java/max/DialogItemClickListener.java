/*
 * Item click listener for an AlertController list. It calls onClick on params.s with controller.b
 * and the clicked position. Unless params.u is set, it then dismisses controller.b.
 */
package max;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController;

public class DialogItemClickListener implements AdapterView.OnItemClickListener {

  public final AlertController.b params;

  public final AlertController controller;

  public DialogItemClickListener(AlertController.b params, AlertController controller) {
    this.params = params;
    this.controller = controller;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    AlertController.b alertParams = this.params;
    alertParams.s.onClick(this.controller.b, i);
    if (!alertParams.u) {
      this.controller.b.dismiss();
    }
  }
}
