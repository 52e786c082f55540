package max;

import kotlin.reflect.KProperty;

/**
 * a writes and b reads a property value for the given receiver.
 */
public interface PropertyDelegate
{
  void a(Object receiver, KProperty<?> property, Object value);
  
  Object b(Object receiver, KProperty<?> property);
}
