/*
 * Singleton default coroutine dispatcher that refuses to be closed. When the class loads, it
 * builds a limiting dispatcher named Dispatchers.IO on top of itself.
 */
package max;

import java.util.concurrent.Executor;

public final class DefaultDispatcher extends DefaultDispatcherExecutor {

    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();
    //分发者
    public static final Dispatcher dispatcher;

    public String toString() {
        return "Dispatchers.Default";
    }

    public void close() {//关闭，不支持
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    public DefaultDispatcher() {
        super(0, 0, (String) null, 7);
    }

    /**
     * 初始化
     */
    static {
        // At least 64, or the number of processors if that is larger
        int a = 64;
        int b;
        // For example, 8 processors keep a at 64, while 96 processors raise it to 96. The value
        // goes to KoinApp.systemProp together with the kotlinx.coroutines.io.parallelism property
        // name.
        if (64 < (b = SystemProps.availableProcessors)) {
            a = b;
        }
        dispatcher = new LimitingDispatcher(INSTANCE, KoinApp.systemProp("kotlinx.coroutines.io.parallelism", a, 0, 0, 12, (Object) null), "Dispatchers.IO", 1);
    }

}
