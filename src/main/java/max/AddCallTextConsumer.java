/*
 * Forwards each received text value, cast to CharSequence, to the add-call activity's search
 * subject as a plain String.
 */
package max;

import com.cysadex.call.frontend.AddCallActivity;

public final class AddCallTextConsumer<T> implements ServiceConsumer {

  public AddCallTextConsumer(AddCallActivity activity) {
    this.activity = activity;
  }
  
  
  @Override
  public void accept(Object o) {
    CharSequence s = (CharSequence) o;
    activity.searchSubject.onNext(s.toString());
  }
  
  public final AddCallActivity activity;


}
