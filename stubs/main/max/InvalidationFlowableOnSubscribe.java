// Stand-in for a piece of androidx.room:room-rxjava2, which the registry does not serve.
package max;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import java.util.Set;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposables;

/**
 * Stand-in for the source behind room-rxjava2's RxRoom.createFlowable (not served by the registry):
 * emits RxRoom.NOTHING once on subscription and again whenever one of the tables changes, through
 * the database's InvalidationTracker, and removes its observer when the subscriber goes away.
 */
public final class InvalidationFlowableOnSubscribe implements FlowableOnSubscribe<Object> {
    private final String[] tableNames;
    private final RoomDatabase database;

    public InvalidationFlowableOnSubscribe(String[] tableNames, RoomDatabase database) {
        this.tableNames = tableNames;
        this.database = database;
    }

    @Override
    public void subscribe(final FlowableEmitter<Object> emitter) {
        final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(Set<String> tables) {
                if (!emitter.isCancelled()) {
                    emitter.onNext(RxRoom.NOTHING);
                }
            }
        };
        if (!emitter.isCancelled()) {
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(
                    () -> database.getInvalidationTracker().removeObserver(observer)));
        }
        // The first value makes the query run once as soon as the subscriber arrives.
        if (!emitter.isCancelled()) {
            emitter.onNext(RxRoom.NOTHING);
        }
    }
}
