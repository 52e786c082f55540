package max;

/**
 * The parameters a worker thread of the engine is started with (AppContext.createParamsHolder).
 */
public class ThreadParameters {
}
