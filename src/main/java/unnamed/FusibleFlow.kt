package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A flow that can be fused with the context, buffer capacity and overflow strategy
 * of the operators applied to it.
 */
public interface FusibleFlow<out T> : Flow<T> {

    /**
     * Returns a flow fused with the given [context], [capacity] and [onBufferOverflow].
     */
    public fun fuse(
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = -3,
        onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
    ): Flow<T>
}
