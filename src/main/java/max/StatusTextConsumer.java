package max;

import com.cysadex.main.frontend.MainActivity;

/** A service consumer that passes each received text on to the main activity's subject. */
public final class StatusTextConsumer<T> implements ServiceConsumer {
  public final MainActivity activity;

  public StatusTextConsumer(MainActivity mainActivity) {
    activity = mainActivity;
  }

  @Override
  public void accept(Object statusText) {
    // The value must be a CharSequence: any other type throws ClassCastException, and null throws
    // NullPointerException.
    activity.searchSubject.onNext(((CharSequence) statusText).toString());
  }
}
