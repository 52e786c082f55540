package max

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.provider.ContactsContract

/**
 * Collects contacts provider operations and applies them in batches of at most batchSize. The
 * label names the batch in the log.
 */
class BatchOperations @JvmOverloads constructor(
    private val resolver: ContentResolver,
    private val label: String,
    private val batchSize: Int = BATCH_SIZE
) {
    private val operations = ArrayList<ContentProviderOperation>()

    /** Operations waiting to be applied; the index the next added operation will have. */
    val size: Int
        get() = operations.size

    fun add(operation: ContentProviderOperation) {
        operations.add(operation)
    }

    /** Applies the waiting operations once batchSize of them have been added. */
    fun applyIfFull() {
        if (operations.size >= batchSize) {
            applyAll()
        }
    }

    /** Applies every waiting operation. They are dropped even when applying them fails. */
    fun applyAll() {
        if (operations.isEmpty()) {
            return
        }
        LOG.info("Applying ${operations.size} operations for $label")
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ArrayList(operations))
        } finally {
            operations.clear()
        }
    }

    companion object {
        const val BATCH_SIZE = 400
        private val LOG = TaggedLogger(BatchOperations::class.java)
    }
}
