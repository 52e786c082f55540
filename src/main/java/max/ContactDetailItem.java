/*
 * A zero-argument function that, each time it is invoked, builds a contact row from the
 * presenter's contact, passing the captured enabled flag and leaving the other arguments at their
 * defaults.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ContactDetailItem extends Lambda implements Function0 {
   public final ContactDetailsPresenter presenter;
   public final boolean enabled;

   public ContactDetailItem(ContactDetailsPresenter presenter, boolean enabled) {
      super(0);
      this.presenter = presenter;
      this.enabled = enabled;
   }

   /**
    * The contact is read from presenter state at call time, not when this object is constructed.
    */
   @Override
   public Object invoke() {
      // The last argument is the mask of arguments left at their defaults.
      return ((ContactRow.Companion) null).create(this.presenter.state.contact, false, false, null, 0, 0.0F, this.enabled, 0, 0.0F, false, 479);
   }
}
