/*
 * Three result states, and only Success has isSuccess true.
 */
package max

sealed class Outcome(val isSuccess: Boolean) {
  object Idle : Outcome(false)
  object Success : Outcome(true)
  class Failure(error: String) : Outcome(false)
}
