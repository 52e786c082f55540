/*
 * Runs a suspend block through the service's pinning-reporting executor and wraps the outcome in a
 * Result.
 */
package max

import java.io.IOException

class PerformRequestContinuation(
    private val service: CommPortalService,
    private val block: suspend () -> Any?,
) {
     suspend operator fun invoke(
    ): Result<Any?, UpdateFailure> {
        return try {
            val response = service.suspendExecuteRequestAndReportSslPinningStatus { block() }
            Result.Success(response)
        } catch (exception: Throwable) {
            CommPortalService.LOG.error("Failed to perform request with error ${exception.message}")
            // Any IOException maps to Timeout, a ServerErrorException keeps its error code, and
            // every other throwable becomes UnknownError.
            when (exception) {
                is IOException -> Result.Failure(UpdateFailure.Timeout)
                is ServerErrorException ->
                    Result.Failure(UpdateFailure.ServerResponseError(exception.errorCode))
                else -> Result.Failure(UpdateFailure.UnknownError(exception))
            }
        }
    }
}
