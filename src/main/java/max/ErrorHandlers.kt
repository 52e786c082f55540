package max

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/** Shared Rx subscriber callbacks for streams whose errors are only logged. */
object ErrorHandlers {
    private val LOG = TaggedLogger(ErrorHandlers::class.java)

    @JvmField
    val ON_ERROR: Consumer<Throwable> = Consumer { e -> LOG.errorWithStack("Unhandled error in stream", e) }

    /** Completion needs no handling. */
    @JvmField
    val ON_COMPLETE: Action = Action { }

    /** The subscription is kept by the caller's own disposable. */
    @JvmField
    val ON_SUBSCRIBE: Consumer<Disposable> = Consumer { }
}
