/*
 * Builds Android Handlers that can be asynchronous, meaning their messages are not held back by
 * synchronous barriers. The code picks the API that fits the OS level. On API 28 and above it
 * calls Handler.createAsync. Below that it tries the hidden constructor that takes an async flag.
 * If that constructor is missing, or no async handler was asked for, it falls back to an ordinary
 * Handler. Object initialization also tries to build a main-looper dispatcher.
 */
package max

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object HandlerFactory
{
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler
    {
        if(async)
        {
            if(Build.VERSION.SDK_INT >= 28)
            {
                // Called through reflection with a null receiver because createAsync is static.
                // Reflection errors on this branch are not caught and reach the caller.
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            }
            else
            {
                try
                {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                    )
                    // A null Callback and true for the async flag.
                    return constructor.newInstance(looper, null, true)
                }
                catch(ignored: NoSuchMethodException)
                {
                }
            }
        }

        // Reached when async is false or the older constructor was not found. The result is then a
        // synchronous handler.
        return Handler(looper)
    }

    init
    {
        // runCatching turns any failure during object initialization into null instead of an
        // exception.
        val mainDispatcher: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }
}
