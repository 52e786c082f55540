/*
 * Relays each boolean callback to the owner's Handler u as message 1, with the boolean boxed as
 * its object.
 */
package max;

import android.os.Handler;

public final class FlagCallbackAdapter implements b20.a {
  public final c20 owner;

  @Override // b20.a
  public final void a(boolean isRestricted) {
    Handler handler = owner.u;
    handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(isRestricted)));
  }

  public FlagCallbackAdapter(c20 owner) {
    this.owner = owner;
  }
}
