/*
 * Result type for API calls, together with resultOf, which runs a call and sorts its outcome. A
 * returned value becomes Success, an IOException becomes Failure and any other Exception becomes
 * Error. The helpers read the value or chain side effects, and return the same Result.
 */
package ua.com.wl.dlp.domain

import java.io.IOException

/** [Failure]: the request wasn't made; [Error]: the server refused it (the message is its code). */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Failure(val exception: IOException) : Result<Nothing>()
    data class Error(val exception: Exception) : Result<Nothing>()

    val data: T? get() = (this as? Success)?.value

    fun getOrNull() = data

    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw exception
        is Error -> throw exception
    }

    /**
     * Failure and Error pass through unchanged; only a Success runs transform.
     */
    inline fun <R> flatMap(transform: (T) -> Result<R>) = if (this is Success) transform(value) else this as Result<R>

    inline fun onSuccess(action: (T) -> Unit) = apply { if (this is Success) action(value) }

    inline fun onFailure(action: () -> Unit) = apply { if (this is Failure) action() }

    inline fun onError(action: (Exception) -> Unit) = apply { if (this is Error) action(exception) }

    /**
     * Runs for every outcome, whether Success, Failure or Error.
     */
    inline fun onComplete(action: () -> Unit) = apply { action() }

    suspend fun onErrorSuspend(action: suspend (Exception) -> Unit) = apply { if (this is Error) action(exception) }
}

inline fun <T> resultOf(call: () -> T): Result<T> = try {
    Result.Success(call())
} catch (e: IOException) {
    // IOException is caught before Exception, so it is never reported as an Error.
    Result.Failure(e)
} catch (e: Exception) {
    Result.Error(e)
}
