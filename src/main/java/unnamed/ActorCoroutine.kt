package unnamed

import kotlin.coroutines.CoroutineContext

class ActorCoroutine<E>(
    parentContext: CoroutineContext,
    channel: Channel<E>
) : ChannelCoroutine<E>(parentContext, channel, initParentJob = true, active = true), ProducerChannelScope<E> {

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // close the channel with the cause; report it only if nobody else handled it
        if (!_channel.close(cause) && !handled) {
            handleCoroutineException(context, cause)
        }
    }

    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override val isActive: Boolean
        get() = super.isActive
}
