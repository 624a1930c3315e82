package unnamed

import kotlin.coroutines.CoroutineContext

interface SelectInstance<S> : CoroutineContext.Element {

    /**
     * Restores [oldState] in the given [context].
     */
    fun restoreState(context: CoroutineContext, oldState: S)

    /**
     * Updates the state for the given [context] and returns the previous one.
     */
    fun updateState(context: CoroutineContext): S
}
