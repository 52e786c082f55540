/*
 * Picks which heartbeat code to report for a tag by asking a lazily built heartbeat store twice,
 * once for the given tag and once for the shared fire-global tag, at the same timestamp. The store
 * is created from the context only on the first get. The two yes-or-no answers map to one of four
 * codes.
 */
package max;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatController implements HeartBeatInfo {

  public ValueProvider<HeartBeatStore> heartBeatProvider;

  public HeartBeatController(final Context context, Set<HeartBeatComponent> wrappers) {
    // The factory runs on the first heartBeatProvider.get(), not here.
    LazyProvider lazyProvider = new LazyProvider<HeartBeatStore>(new HeartBeatStoreFactory(context));
    // The pool is bounded to a single thread.
    new ThreadPoolExecutor(
        /* corePoolSize= */ 0,
        /* maximumPoolSize= */ 1,
        /* keepAliveTime= */ 30L,
        /* unit= */ TimeUnit.SECONDS,
        /* workQueue= */ new LinkedBlockingQueue<Runnable>(),
        HeartbeatThreadFactory.INSTANCE);
    heartBeatProvider = lazyProvider;
  }

  public static final int NONE = 0;

  @Override
  public HeartBeat getHeartBeatCode(String heartBeatTag) {
    final long now = System.currentTimeMillis();
    // Check if a SDK heartbeat should be stored.
    final boolean canStoreSdkHeartBeat = heartBeatProvider.get().shouldRecord(heartBeatTag, now);

    final boolean canStoreGlobalHeartBeat;
    // Check if the global heartbeat should be stored.
    final HeartBeatStore store = heartBeatProvider.get();
    // Only the global check holds the store's lock.
    synchronized (store) {
      canStoreGlobalHeartBeat = store.shouldRecord("fire-global", now);
    }

    // Example: both due gives COMBINED, only global due gives GLOBAL, only the tag due gives SDK,
    // neither gives NONE.
    if (canStoreSdkHeartBeat && canStoreGlobalHeartBeat) {
      return HeartBeat.COMBINED;
    } else if (canStoreGlobalHeartBeat) {
      return HeartBeat.GLOBAL;
    } else if (canStoreSdkHeartBeat) {
      return HeartBeat.SDK;
    } else {
      return HeartBeat.NONE;
    }
  }
}
