/*
 * Adapts a SessionManager.Factory to SessionSourceFactory, and create builds the source from the
 * wrapped factory alone.
 */
package max;

public final class SessionFactoryAdapter
  implements SessionSourceFactory
{
  public final SessionManager.Factory factory;
  
  public SessionFactoryAdapter(SessionManager.Factory factory)
  {
    this.factory = factory;
  }
  
  @Override
  public SessionSource create(Object item)
  {
    SessionManager.Factory currentFactory = factory;
    // An item that is not a Session makes this cast throw ClassCastException before any source is
    // built.
    Session session = (Session)item;
    int[] stateMapping = SessionManager.stateMapping;
    return SessionUtils.sourceFor(currentFactory);
  }
}
