package max;

public final class ErrorHandlingSubscriber extends oy3<ky3> {
    public final zw2<Throwable, gu2> errorHandler;

    public ErrorHandlingSubscriber(ky3 delegate, zw2<? super Throwable, gu2> handler) {
        super(delegate);
        this.errorHandler = (zw2<Throwable, gu2>) handler;
    }

    /**
     * This entry point and p both hand the throwable to the same error handler.
     */
    @Override
    public Object o(Object obj) {
        Throwable t = (Throwable) obj;
        this.errorHandler.o(t);
        return gu2.a;
    }

    @Override
    public void p(Throwable t) {
        this.errorHandler.o(t);
    }
}
