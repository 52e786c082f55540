/*
 * Holds either a successful value or a thrown error, never both.
 */
package max

sealed class Result<out T, out U: Throwable> {
    data class Success<T>(val data: T): Result<T, Nothing>()
    data class Failure<U: Throwable>(val error: U): Result<Nothing, U>()
}
