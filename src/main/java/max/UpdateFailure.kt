/*
 * Lists the ways an update can fail as a closed set of throwables, so callers can match every case
 * exhaustively.
 */
package max

import com.cysadex.network.si.responses.SIUpdateError

sealed class UpdateFailure : Throwable() {
  object Offline : UpdateFailure()
  object Canceled : UpdateFailure()
  object Timeout : UpdateFailure()
  object Disconnected : UpdateFailure()
  object UnsupportedVersion : UpdateFailure()
  /**
   * Only the last three variants carry data.
   */
  data class ServerResponseError(val errorCode: Int) : UpdateFailure()
  data class UpdateError(val errors: List<SIUpdateError>) : UpdateFailure()
  data class UnknownError(val throwable: Throwable) : UpdateFailure()
}
