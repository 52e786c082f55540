/*
 * Resolves fragment classes by name through a cache keyed first by class loader, then by class
 * name. loadClass calls Class.forName only on a miss and stores the result. loadFragmentClass
 * wraps it and turns lookup and cast failures into Fragment.InstantiationException.
 */
package max;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;

public class FragmentClassLoader {
  public static final SimpleArrayMap<ClassLoader, SimpleArrayMap<String, Class<?>>> classCache = new SimpleArrayMap<>();

  public Fragment instantiate(ClassLoader classLoader, String className) {
    throw null;
  }

  public static Class<?> loadClass(ClassLoader classLoader, String className)
      throws ClassNotFoundException {
    SimpleArrayMap<String, Class<?>> classLoaderCache =
        classCache.getOrDefault(classLoader, null);
    if (classLoaderCache == null) {
      classLoaderCache = new SimpleArrayMap<>();
      classCache.put(classLoader, classLoaderCache);
    }

    Class<?> clazz = classLoaderCache.getOrDefault(className, null);
    if (clazz == null) {
      // Passing initialize false skips static initializers at lookup. A failed lookup throws
      // before anything is stored, so a later call tries Class.forName again.
      clazz = Class.forName(className, /* initialize= */ false, classLoader);
      classLoaderCache.put(className, clazz);
    }
    return clazz;
  }

  public static Class<? extends Fragment> loadFragmentClass(ClassLoader classLoader, String className) {
    try {
      return (Class<? extends Fragment>) loadClass(classLoader, className);
    } catch (ClassNotFoundException e) {
      throw new Fragment.InstantiationException(
          "Unable to instantiate fragment "
              + className
              + ": make sure class name exists",
          e);
    } catch (ClassCastException e) {
      throw new Fragment.InstantiationException(
          "Unable to instantiate fragment "
              + className
              + ": make sure class is a valid subclass of Fragment",
          e);
    }
  }
}
