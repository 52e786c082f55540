package max;

public class SuppressingExceptionHandler extends hw2 {
    @Override
    public void a(Throwable cause, Throwable exception) {
        tx2.e(cause, "cause");
        tx2.e(exception, "exception");
        // Keeps the first failure as the primary one and attaches the later one as suppressed.
        cause.addSuppressed(exception);
    }
}
