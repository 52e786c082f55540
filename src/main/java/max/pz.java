/*
 * On each get, pulls an Executor and three other values from its four providers in order and
 * builds a new oz from them.
 */
package max;

import java.util.concurrent.Executor;

public final class pz
  implements pt2
{
  public final pt2<Executor> a;
  public final pt2<tz> b;
  public final pt2<qz> c;
  public final pt2<t00> d;
  
  public pz(pt2<Executor> a, pt2<tz> b, pt2<qz> c, pt2<t00> d)
  {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
  }
  
  @Override
  public Object get()
  {
    Executor executor = a.get();
    tz store = b.get();
    qz scheduler = c.get();
    t00 guard = d.get();
    return new oz(executor, store, scheduler, guard);
  }
}
