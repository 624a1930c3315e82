/*
 * Delivers events for one EventBus on that bus's executor. enqueue queues each wrapped event and
 * submits this runnable only when none is scheduled. run invokes the subscriber for each queued
 * event until the queue stays empty.
 */
package unnamed;

import java.util.logging.Level;

public final class EventDispatcher
  implements Runnable, EventSource
{
  public final EventBus handler;
  public final EventQueue queue;
  public volatile boolean scheduled;
  
  public EventDispatcher(EventBus eventBus)
  {
    this.handler = eventBus;
    this.queue = new EventQueue();
  }
  
  @Override
  public void enqueue(ListenerKey eventHandler, Object event)
  {
    QueuedEvent e = QueuedEvent.obtain(eventHandler, event);
    synchronized (this)
    {
      this.queue.enqueue(e);
      if (!this.scheduled)
      {
        this.scheduled = true;
        this.handler.getExecutorService().execute(this);
      }
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      for (;;)
      {
        QueuedEvent event = this.queue.poll(1000);
        if (event == null) {
          // Polling again under the lock that enqueue holds means no event can slip in between
          // finding the queue empty and clearing scheduled.
          synchronized (this)
          {
            event = this.queue.poll();
            if (event == null) {
              this.scheduled = false;
              return;
            }
          }
        }
        this.handler.invokeSubscriber(event);
      }
    }
    catch (InterruptedException e)
    {
      this.handler.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
    }
    finally
    {
      this.scheduled = false;
    }
  }
}
