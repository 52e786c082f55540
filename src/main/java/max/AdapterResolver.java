/*
 * Decides once per class how a lifecycle observer is dispatched and caches the answer: 2 when
 * generated adapter constructors exist for it, 1 when it falls back to reflective callbacks.
 * resolveType first looks for a sibling adapter class whose constructor takes the observed class.
 * Failing that, it scans for methods annotated with LifecycleEvent. Last, it recurses into any
 * LifecycleListener superclass and interfaces and combines their adapter constructors. newInstance
 * then builds an adapter from one of the constructors cached for a type 2 class.
 */
package max;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterResolver {

    /**
     * Memo of resolveType results; every normal return writes an entry, so each class is analysed
     * once.
     */
    public static Map<Class<?>, Integer> typeCache = new HashMap<Class<?>, Integer>();
    /**
     * Filled only when resolveType yields 2, so a class cached as 2 always has an entry here; the
     * recursion below relies on this when it copies a parent's list.
     */
    public static Map<Class<?>, List<Constructor<? extends ActionHandler>>> constructorCache =
            new HashMap<Class<?>, List<Constructor<? extends ActionHandler>>>();

    /**
     * Calls the one-argument constructor with the observed object and turns the three checked
     * reflection failures into unchecked RuntimeExceptions.
     */
    public static ActionHandler newInstance(Constructor<? extends ActionHandler> constructor, Object object) {
        try {
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For example Outer.Inner becomes Outer_Inner_LifecycleAdapter.
     */
    public static String lifecycleAdapterName(String fullClassName) {
        return fullClassName.replace(".", "_") + "_LifecycleAdapter";
    }

    /**
     * @return 2 when adapter constructors were found and cached for the class, otherwise 1.
     */
    public static int resolveType(Class<?> klass) {
        Integer precalculated = typeCache.get(klass);
        if (precalculated != null) {
            return precalculated;
        }
        int type = 1;
        // Classes without a canonical name, such as anonymous and local classes, skip every lookup
        // and stay type 1.
        String canonicalName = klass.getCanonicalName();
        if (canonicalName != null) {
            Constructor adapterConstructor = null;
            try {
                Package aPackage = klass.getPackage();
                String fullClassName = klass.getCanonicalName();
                String packageName = aPackage != null ? aPackage.getName() : "";
                if (!packageName.isEmpty()) {
                    // Strips the package and its dot, e.g. a.b.Outer.Inner in package a.b leaves
                    // Outer.Inner, so only nested-class dots become underscores.
                    fullClassName = fullClassName.substring(packageName.length() + 1);
                }
                String adapterName = lifecycleAdapterName(fullClassName);
                String fullAdapterName = packageName.isEmpty() ? adapterName : packageName + "." + adapterName;
                // A missing adapter class leads to the fallback below, but an adapter class
                // without a constructor taking klass is an error.
                Class<?> aClass = Class.forName(fullAdapterName);
                adapterConstructor = aClass.getDeclaredConstructor(klass);
                if (!adapterConstructor.isAccessible()) {
                    adapterConstructor.setAccessible(true);
                }
            } catch (ClassNotFoundException e) {
                adapterConstructor = null;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            if (adapterConstructor != null) {
                constructorCache.put(klass, Collections.<Constructor<? extends ActionHandler>>
                        singletonList(adapterConstructor));
                type = 2;
            } else {
                ClassInfoCache cache = ClassInfoCache.sInstance;
                Boolean cachedResult = cache.callbackMethodsCache.get(klass);
                boolean hasCallbackMethods;
                if (cachedResult == null) {
                    Method[] declaredMethods;
                    try {
                        // Reflection fails here if any method signature refers to a class missing
                        // at run time; that error is rethrown with guidance.
                        declaredMethods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError e) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.",
                                e);
                    }
                    hasCallbackMethods = false;
                    for (Method method : declaredMethods) {
                        // One annotated method is enough: the whole method array goes to the cache
                        // and the class is dispatched reflectively as type 1.
                        if (method.getAnnotation(LifecycleEvent.class) != null) {
                            cache.createInfo(klass, declaredMethods);
                            hasCallbackMethods = true;
                            break;
                        }
                    }
                    if (!hasCallbackMethods) {
                        // Records the negative outcome so later calls skip the method scan.
                        cache.callbackMethodsCache.put(klass, Boolean.FALSE);
                    }
                } else {
                    hasCallbackMethods = cachedResult;
                }
                if (hasCallbackMethods) {
                    type = 1;
                } else {
                    Class<?> superclass = klass.getSuperclass();
                    List<Constructor<? extends ActionHandler>> adapterConstructors = null;
                    // A LifecycleListener superclass that resolves to 1 forces this class to 1;
                    // otherwise its constructors start this class's list.
                    if (superclass != null && LifecycleListener.class.isAssignableFrom(superclass)) {
                        if (resolveType(superclass) == 1) {
                            typeCache.put(klass, type);
                            return type;
                        }
                        adapterConstructors = new ArrayList<Constructor<? extends ActionHandler>>(
                                constructorCache.get(superclass));
                    }

                    // Each LifecycleListener interface is treated the same way, its constructors
                    // appended after the superclass ones.
                    for (Class<?> intrface : klass.getInterfaces()) {
                        if (intrface == null || !LifecycleListener.class.isAssignableFrom(intrface)) {
                            continue;
                        }
                        if (resolveType(intrface) == 1) {
                            typeCache.put(klass, type);
                            return type;
                        }
                        if (adapterConstructors == null) {
                            adapterConstructors = new ArrayList<Constructor<? extends ActionHandler>>();
                        }
                        adapterConstructors.addAll(constructorCache.get(intrface));
                    }
                    // With no qualifying superclass or interface the list stays null and the class
                    // remains type 1.
                    if (adapterConstructors != null) {
                        type = 2;
                        constructorCache.put(klass, adapterConstructors);
                    }

                }
            }
        }
        typeCache.put(klass, type);
        return type;
    }
}
