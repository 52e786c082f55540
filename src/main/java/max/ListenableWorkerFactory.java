/*
 * Constructs workers by reflection: the class named by a string is loaded, checked to extend
 * ListenableWorker, and instantiated through its (Context, WorkerParameters) constructor. A
 * failure in either step is logged with the class name and yields null instead of an exception.
 * Only a worker that reports isUsed causes a throw.
 */
package max;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

public abstract class ListenableWorkerFactory {
    public static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    public final ListenableWorker createWorker2(Context appContext,
                                                String workerClassName,
                                                WorkerParameters workerParameters) {
        Class<? extends ListenableWorker> clazz = null;
        try {
            // asSubclass throws ClassCastException for a class that is not a ListenableWorker, and
            // the catch below turns that into a logged null result.
            clazz = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        } catch (Throwable throwable) {
            Logger.get().error(TAG, CommonUtils.concat("Invalid class: ", workerClassName), throwable);
        }

        ListenableWorker worker = null;
        if (clazz != null) {
            try {
                // The class must declare a constructor with exactly these two parameter types; a
                // missing or failing constructor is caught and logged.
                Constructor<? extends ListenableWorker> constructor =
                        clazz.getDeclaredConstructor(Context.class, WorkerParameters.class);
                worker = constructor.newInstance(appContext, workerParameters);
            } catch (Throwable throwable) {
                Logger.get().error(TAG, CommonUtils.concat("Could not instantiate ", workerClassName), throwable);
            }
        }

        // It is an error if the user has written a bad WorkerFactory where they return a
        // ListenableWorker, but it has already been used.
        if (worker != null && worker.isUsed()) {
            throw new IllegalStateException(String.format("WorkerFactory (%s) returned an " +
                    "instance of a ListenableWorker (%s) which has already been invoked. " +
                    "createWorker() must always return a new instance of a ListenableWorker.",
                    getClass().getName(),
                    workerClassName));
        }

        return worker;
    }

}
