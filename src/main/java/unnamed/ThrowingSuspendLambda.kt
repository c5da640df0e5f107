package unnamed

class ThrowingSuspendLambda {
    // Always fails before it can complete
    suspend fun invoke() {
        // Callers get NullPointerException from every call, never a normal return.
        throw NullPointerException()
    }
}
