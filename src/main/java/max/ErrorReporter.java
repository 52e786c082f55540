package max;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.KeyguardManager;
import android.view.View;

import com.squareup.moshi.Types;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.plugins.RxJavaPlugins;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Static helpers the code shares under this one name: undeliverable-error reporting for the
 * reactive classes, Moshi type tokens, URL query encoding, log-file rotation names, the
 * lock-screen guard and the warning-banner animation.
 */
public final class ErrorReporter {
    private static final long BANNER_ANIMATION_MS = 250L;

    private ErrorReporter() {
    }

    /** Rethrows errors that must never be swallowed (VirtualMachineError, ThreadDeath, LinkageError). */
    public static void throwIfFatal(Throwable error) {
        Exceptions.throwIfFatal(error);
    }

    /** Hands an error no subscriber can take to the global reactive error handler. */
    public static void report(Throwable error) {
        Exceptions.throwIfFatal(error);
        RxJavaPlugins.onError(error);
    }

    /** Reports an upstream that was set twice on the given consumer type. */
    public static void report(Class<?> consumer) {
        RxJavaPlugins.onError(new ProtocolViolationException(
                "It is not allowed to subscribe with a(n) " + consumer.getName() + " multiple times."));
    }

    public static Type newParameterizedType(Type rawType, Type... typeArguments) {
        return Types.newParameterizedType(rawType, typeArguments);
    }

    public static Class<?> getRawType(Type type) {
        return Types.getRawType(type);
    }

    /** The value encoded for a URL query parameter (UTF-8). */
    public static String s(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name a full log file is moved to: "xmpp.log" becomes "xmpp_backup.log". */
    public static String getRotatedName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) {
            return fileName + "_backup";
        }
        return fileName.substring(0, dot) + "_backup" + fileName.substring(dot);
    }

    /**
     * Runs action at once when the device is not locked; otherwise asks the system to dismiss the
     * keyguard and runs action once it is gone, or onFailure when the user or system declines.
     */
    public static void runWhenUnlocked(KeyguardManager keyguardManager, Activity activity,
                                       Function0<Unit> onFailure, Function0<Unit> action) {
        if (!keyguardManager.isKeyguardLocked()) {
            action.invoke();
        } else {
            keyguardManager.requestDismissKeyguard(activity, new KeyguardDismissListener(onFailure, action));
        }
    }

    /** Shows the view, sliding it down from above its own height while fading in. */
    public static void animateIn(View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(-view.getHeight());
        view.animate().alpha(1f).translationY(0f).setDuration(BANNER_ANIMATION_MS).setListener(listener).start();
    }

    /** Slides the view up and fades it out, then hides it (GONE). */
    public static void animateOut(final View view) {
        view.animate().alpha(0f).translationY(-view.getHeight()).setDuration(BANNER_ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                        view.animate().setListener(null);
                    }
                }).start();
    }
}
