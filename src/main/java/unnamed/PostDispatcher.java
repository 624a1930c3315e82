/*
 * Queues each posted event with its listener key and hands this object to the bus executor once
 * per post. Each run takes one queued post and dispatches it through the bus, and it throws if the
 * queue is empty.
 */
package unnamed;

public class PostDispatcher implements Runnable, Poster {

    public final EventBus eventBus;
    public final PendingPostQueue queue;

    public PostDispatcher(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    @Override
    public void post(ListenerKey listenerKey, Object event) {
        PendingPost post = PendingPost.obtain(listenerKey, event);
        queue.enqueue(post);
        eventBus.getExecutor().execute(this);
    }

    @Override
    public void run() {
        PendingPost post = queue.poll();
        if (post == null) {
            throw new IllegalStateException("No pending post available");
        }
        eventBus.dispatch(post);
    }
}
