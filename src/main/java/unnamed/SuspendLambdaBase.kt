/*
 * Subclasses supply invokeSuspend, which must unwrap its argument with ResultUtils.throwOnFailure
 * before using it.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Base of the hand-written suspend lambdas: a continuation that runs invokeSuspend on each
 * resumption, handing it the value or Kotlin's own failure box, and, unless the body suspended
 * again, resumes its completion with the body's value or failure, as Kotlin's suspend lambdas do.
 */
abstract class SuspendLambdaBase(@JvmField val arity: Int, private val completion: SuspendContinuation?) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion!!.context

    val executionContext: CoroutineContext
        get() = context

    final override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // A failure arrives as Kotlin's box instead of being thrown, so the body decides when
            // to rethrow it.
            val value = invokeSuspend(result.getOrElse { ResultUtils.failureOf(it) })
            // A suspended body returns here without touching completion; a later resumeWith
            // continues it.
            if (value === SuspendMarker.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (failure: Throwable) {
            Result.failure(failure)
        }
        // completion must be set: a null one throws here, as reading context does.
        completion!!.resumeWith(outcome)
    }
}
