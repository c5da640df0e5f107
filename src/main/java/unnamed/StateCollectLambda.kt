package unnamed

class BootstrapQueryAttempt {
    /**
     * flag is unused; the result is whatever awaitState returns.
     */
    suspend operator fun invoke(state: StateHolder, flag: Boolean): Any? = state.awaitState()
}
