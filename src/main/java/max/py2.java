package max;

/**
 * a writes and b reads a property value for the given receiver.
 */
public interface py2
{
  void a(Object receiver, iz2 property, Object value);
  
  Object b(Object receiver, iz2 property);
}
