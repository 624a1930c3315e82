/*
 * Static facade for flow helpers. Each method passes its arguments unchanged to the matching
 * method on FlowErrors, FlowChannels, FlowEmitters, FlowBuilders or FlowContexts and returns that
 * result. The methods that take a Continuation return Object, which is the shape a Kotlin
 * suspending function has when called from Java. The class adds no logic or state of its own.
 */
package unnamed;

public final class FlowUtilsKt {
    public static final <T> Flow<T> catchErrors(Flow<? extends T> flow,
            Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
        return FlowErrors.catchErrors(flow, action);
    }

    public static final <T> Object catchImpl(Flow<? extends T> flow, FlowCollector<? super T> collector, Continuation<? super Throwable> continuation) {
        return FlowErrors.catchImpl(flow, collector, continuation);
    }

    public static final <T> Object emitAll(FlowCollector<? super T> collector, ReceiveChannel<? extends T> channel, Continuation<? super Unit> continuation) {
        return FlowChannels.emitAll(collector, channel, continuation);
    }

    public static final void ensureActive(FlowCollector<?> collector) {
        FlowEmitters.ensureActive(collector);
    }

    public static final <T> Flow<T> flow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowBuilders.flow(block);
    }

    public static final <T> Flow<T> flowOn(Flow<? extends T> flow, CoroutineContext context) {
        return FlowContexts.flowOn(flow, context);
    }
}
