/*
 * Forwards each touch on a view to TouchController.handleTouch with the owner controller and
 * target, and returns true so the event is consumed. Kinds 0 and 1 take identical paths. Any other
 * kind reaches throw null, which raises NullPointerException.
 */
package max;

import android.view.MotionEvent;
import android.view.View;

public final class ViewTouchListener
  implements View.OnTouchListener
{
  public final int kind;
  public final Object owner;
  public final Object target;
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    int kind = this.kind;
    if (kind != 0)
    {
      if (kind != 1) {
        throw null;
      }
      TouchController controller = (TouchController)owner;
      TouchController.Target touchTarget = (TouchController.Target)target;
      TouchController.handleTouch(controller, touchTarget, event, view);
      return true;
    }
    TouchController controller = (TouchController)owner;
    TouchController.Target touchTarget = (TouchController.Target)target;
    TouchController.handleTouch(controller, touchTarget, event, view);
    return true;
  }
  
  public ViewTouchListener(int kind, Object owner, Object target)
  {
    this.kind = kind;
    this.owner = owner;
    this.target = target;
  }
}
