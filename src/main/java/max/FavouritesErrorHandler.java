/*
 * Error consumer that casts its argument to Throwable and logs it through FavouritesController's
 * logger with a fixed failure text.
 */
package max;

public final class FavouritesErrorHandler<T> implements ServiceConsumer {
    public static final FavouritesErrorHandler INSTANCE = new FavouritesErrorHandler<>();

    @Override
    public final void accept(Object o) {
        Throwable th = (Throwable) o;
        FavouritesController.LOG.error(th + " Failed observing db favourites");
    }
}
