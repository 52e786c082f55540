/*
 * Watches the IM roster content URI and calls the listener's onPresenceUpdated on the main thread
 * at most once per 5-second window in which a change arrived. The constructor builds a Flowable
 * whose subscription registers a ContentObserver and unregisters it on disposal. Notifications are
 * buffered into timed windows, empty windows are filtered out, and the chain is subscribed at
 * once. The subscriber is kept as the disposable, and disposing it cancels the chain and
 * unregisters the observer.
 */
package max;
import com.cysadex.im.IMProvider;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.cysadex.im.IMProvider;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class PresenceObserver {
    public final Disposable disposable;
    public final ContentResolver contentResolver;
    public final PresenceListener presenceChangeListener;

    public PresenceObserver(Context context, PresenceListener presenceChangeListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(presenceChangeListener, "presenceChangeListener");
        this.presenceChangeListener = presenceChangeListener;
        ContentResolver contentResolver = context.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(contentResolver, "context.contentResolver");
        this.contentResolver = contentResolver;
        Flowable<Object> flowableCreate = Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public final void subscribe(final FlowableEmitter<Object> flowableEmitter) {
                Intrinsics.checkNotNullParameter(flowableEmitter, "emitter");
                PresenceObserver presenceObserver = PresenceObserver.this;
                // new Handler() binds to the subscribing thread's looper. Since subscription
                // happens inside this constructor, the constructing thread must have a looper.
                final ContentObserver contentObserver = new ContentObserver(new Handler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        // Every change emits the same marker object; only whether a window holds
                        // any marker matters.
                        flowableEmitter.onNext(SingletonHolder.INSTANCE);
                    }
                };
                // notifyForDescendants is true, so changes to URIs beneath the roster URI also
                // notify.
                presenceObserver.contentResolver.registerContentObserver(IMProvider.ROSTER_URI, true, contentObserver);
                // The unregister runs when downstream cancels, so the observer stays registered
                // exactly as long as the subscription lasts.
                flowableEmitter.setDisposable(Disposables.fromRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        PresenceObserver.this.contentResolver.unregisterContentObserver(contentObserver);
                    }
                }));
            }
        }, BackpressureStrategy.BUFFER);
        // A count of Integer.MAX_VALUE means windows close only when the 5 seconds pass, never
        // because of their size.
        // Collect change notifications in 5-second windows and skip windows without any change
        Flowable<java.util.List<Object>> flowableBufferTimed = flowableCreate.buffer(5L, TimeUnit.SECONDS, Schedulers.computation(), Integer.MAX_VALUE);
        // For example, three changes in one window give a three-element list and one listener
        // call, while a quiet window gives an empty list that the filter drops. observeOn moves
        // delivery to the main thread.
        Flowable flowable = flowableBufferTimed.filter(NonEmptyListFilter.INSTANCE).observeOn(AndroidSchedulers.mainThread());
        DisposableSubscriber<Object> disposableSubscriber = new DisposableSubscriber<Object>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable th) {
                // Errors are ignored here; after an error the chain has terminated and no further
                // updates arrive.
                Intrinsics.checkNotNullParameter(th, "t");
            }

            @Override
            public void onNext(Object obj) {
                PresenceObserver.this.presenceChangeListener.onPresenceUpdated();
            }
        };
        // Subscribing here starts observation during construction.
        flowable.subscribe(disposableSubscriber);
        Intrinsics.checkNotNullExpressionValue(disposableSubscriber, "Flowable.create({ emitte…e() {}\n                })");
        this.disposable = disposableSubscriber;
    }
}
