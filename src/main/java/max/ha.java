/*
 * Chooses one font implementation for the device's API level when the class loads, then turns font
 * families into Typefaces and caches each non-null result in b under a key from c(). For an aa
 * family, a named system font wins if it differs from the default face; otherwise the request goes
 * through db's cache and then loads synchronously, in the background with queued callbacks, or
 * with a bounded wait. Other families go straight to the chosen implementation.
 */
package max;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressLint("NewApi")
public class ha {
    public static oa a;
    public static final c7<String, Typeface> b;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean useApi24Impl = false;
        // Checked from the newest level down: SDK 29 or above gets ma, 28 gets la, 26 or 27 gets
        // ka.
        if (sdkInt >= 29) {
            a = new ma();
        } else if (sdkInt >= 28) {
            a = new la();
        } else if (sdkInt >= 26) {
            a = new ka();
        } else {
            // The API 24 implementation needs private methods found by reflection
            if (sdkInt >= 24) {
                Method method = ja.d;
                if (method == null) {
                    Log.w("TypefaceCompatApi24Impl",
                            "Unable to collect necessary private methods.Fallback to legacy implementation.");
                }
                // On SDK 24 or 25, ja is used only when ja.d was found; otherwise, and below 24,
                // ia is used.
                useApi24Impl = method != null;
            }
            if (useApi24Impl) {
                a = new ja();
            } else {
                a = new ia();
            }
        }
        b = new c7<>(16);
    }

    /**
     * Returns the Typeface and reports it through fontCallback when one is given; null comes back
     * when loading goes to the background, a request for the key is pending or the bounded wait
     * fails.
     */
    public static Typeface a(Context context, x9 fontFamily, Resources resources, int id, int style, ca fontCallback, Handler handler, boolean isRequestFromLayoutInflator) {
        int timeout;
        Typeface systemTypeface;
        ResultCallbackAdapter callbackAdapter;
        Typeface typeface = null;
        if (fontFamily instanceof aa) {
            aa provider = (aa) fontFamily;
            if (provider.d == null || provider.d.isEmpty()) {
                systemTypeface = null;
            } else {
                Typeface created = Typeface.create(provider.d, 0);
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                // Typeface.create falls back to the default face for an unknown name, so a result
                // equal to the default counts as not found.
                systemTypeface = (created == null || created.equals(defaultTypeface)) ? null : created;
            }
            if (systemTypeface != null) {
                if (fontCallback != null) {
                    fontCallback.notifySuccess(systemTypeface, handler);
                }
                return systemTypeface;
            }
            // From the layout inflater, the call blocks when provider.c is 0 and waits provider.b;
            // otherwise it blocks only without a callback, with timeout -1. So a non-inflater call
            // with a callback loads in the background, and one without a callback loads
            // synchronously.
            boolean isBlocking = isRequestFromLayoutInflator ? provider.c == 0 : fontCallback == null;
            if (isRequestFromLayoutInflator) {
                timeout = provider.b;
            } else {
                timeout = -1;
            }
            xa fontRequest = provider.a;
            c7<String, Typeface> fontCache = db.a;
            StringBuilder sb = new StringBuilder();
            sb.append(fontRequest.e);
            sb.append("-");
            sb.append(style);
            // Style is part of the key, so one request in two styles is cached and queued
            // separately; style 2 gives a key ending in -2.
            String key = sb.toString();
            Typeface cachedTypeface = db.a.get(key);
            if (cachedTypeface != null) {
                if (fontCallback != null) {
                    fontCallback.onFontRetrieved(cachedTypeface);
                }
                typeface = cachedTypeface;
            } else if (isBlocking && timeout == -1) {
                db.a result = db.a(context, fontRequest, style);
                if (fontCallback != null) {
                    int status = result.b;
                    if (status == 0) {
                        fontCallback.notifySuccess(result.a, handler);
                    } else {
                        fontCallback.notifyFailure(status, handler);
                    }
                }
                typeface = result.a;
            } else {
                TypefaceLoader typefaceLoader = new TypefaceLoader(context, fontRequest, style, key);
                if (!isBlocking) {
                    if (fontCallback == null) {
                        callbackAdapter = null;
                    } else {
                        callbackAdapter = new ResultCallbackAdapter(fontCallback, handler);
                    }
                    // Lookup and insert run together under db.c; a key gets a pending list only
                    // when there is a callback, and only then do later callers join it instead of
                    // starting another load.
                    synchronized (db.c) {
                        e7<String, ArrayList<za.a<db.a>>> pendingRequests = db.d;
                        ArrayList<za.a<db.a>> callbacks = pendingRequests.get(key);
                        if (callbacks != null) {
                            // A request for this font is already running
                            if (callbackAdapter != null) {
                                callbacks.add(callbackAdapter);
                            }
                            return null;
                        }
                        if (callbackAdapter != null) {
                            ArrayList<za.a<db.a>> newCallbacks = new ArrayList<>();
                            newCallbacks.add(callbackAdapter);
                            pendingRequests.put(key, newCallbacks);
                        }
                    }
                    za backgroundThread = db.b;
                    cb reply = new cb(key);
                    // new Handler() needs a looper on the calling thread, so a thread without one
                    // posts replies to the main looper instead.
                    Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                    backgroundThread.a.execute(new ya(backgroundThread, typefaceLoader, replyHandler, reply));
                } else {
                    try {
                        Future future = db.b.a.submit(typefaceLoader);
                        Object loaded;
                        try {
                            // A timeout is rethrown as InterruptedException and caught below,
                            // leaving typeface null.
                            loaded = future.get(timeout, TimeUnit.MILLISECONDS);
                        } catch (ExecutionException e) {
                            throw new RuntimeException(e);
                        } catch (TimeoutException e) {
                            throw new InterruptedException("timeout");
                        }
                        typeface = ((db.a) loaded).a;
                    } catch (InterruptedException unused) {
                    }
                }
            }
        } else {
            // Non-aa families go to the implementation chosen at class load; a null result is
            // reported as failure code -3.
            typeface = a.a(context, (y9) fontFamily, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.notifySuccess(typeface, handler);
                } else {
                    fontCallback.notifyFailure(-3, handler);
                }
            }
        }
        // Only non-null results are stored, so the background path, which leaves typeface null,
        // stores nothing.
        if (typeface != null) {
            b.put(c(resources, id, style), typeface);
        }
        return typeface;
    }

    /**
     * Loads from path through a.d and caches a non-null result under the same key form that a()
     * uses.
     */
    public static Typeface b(Context context, Resources res, int id, String path, int style) {
        Typeface typeface = a.d(context, res, id, path, style);
        if (typeface != null) {
            b.put(c(res, id, style), typeface);
        }
        return typeface;
    }

    /**
     * The key form is package-id-style; for example id 42 in package p with style 1 gives p-42-1.
     */
    public static String c(Resources resources, int id, int style) {
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }
}
