package max;

import java.lang.ref.WeakReference;

/**
 * Keys to represent classloaders, using identity semantics so mostly like using
 * the actual reference directly but with no strong reference to the underlying
 * object.
 */
public final class ClassLoaderKey {

  public final WeakReference<ClassLoader> loaderRef;
  public final int identityHash;

  public ClassLoaderKey(ClassLoader classLoader) {
    loaderRef = new WeakReference<ClassLoader>(classLoader);
    // The hash is taken here so it stays the same after the loader is collected.
    identityHash = System.identityHashCode(classLoader);
  }

  @Override
  public boolean equals(Object other) {
    // Once both loaders are collected, both get() calls return null, so any two cleared keys
    // compare equal.
    return (other instanceof ClassLoaderKey)
        && loaderRef.get() == ((ClassLoaderKey) other).loaderRef.get();
  }

  @Override
  public int hashCode() {
    return identityHash;
  }

  @Override
  public String toString() {
    ClassLoader loader = loaderRef.get();
    String text = loader == null ? null : loader.toString();
    return text == null ? "<null>" : text;
  }
}
