// Stand-in for a piece of androidx.room:room-rxjava2, which the registry does not serve.
package max;

/**
 * Stand-in for the one member of androidx.room.RxRoom (room-rxjava2, which the registry does not
 * serve) that the DAOs use: the signal object sent downstream on every table invalidation.
 */
public final class RxRoom {
    public static final Object NOTHING = new Object();

    private RxRoom() {
    }
}
