package max;

/**
 * Keeps the parameters a worker thread was started with (AppContext.createParamsHolder).
 */
public final class ThreadParamsHolder {
    public final ThreadParameters parameters;

    public ThreadParamsHolder(ThreadParameters parameters) {
        this.parameters = parameters;
    }
}
