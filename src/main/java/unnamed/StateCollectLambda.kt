/*
 * Suspends on the holder's awaitState and returns whatever it yields.
 */
package unnamed

class StateCollectLambda {
    suspend operator fun invoke(state: StateHolder, flag: Boolean): Any? = state.awaitState()
}
