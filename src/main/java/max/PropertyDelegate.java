package max;

import kotlin.reflect.KProperty;

/**
 * setValue writes and getValue reads a property value for the given receiver.
 */
public interface PropertyDelegate
{
  void setValue(Object receiver, KProperty<?> property, Object value);
  
  Object getValue(Object receiver, KProperty<?> property);
}
