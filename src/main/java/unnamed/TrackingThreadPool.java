/*
 * Thread pool that records which TrackedTask instances are running. beforeExecute adds a task to a
 * concurrent map on its worker thread, and afterExecute removes it. snapshotTasks copies the
 * current keys so that other threads can read them.
 */
package unnamed;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TrackingThreadPool 用于跟踪执行池中的任务
 */
public class TrackingThreadPool extends ThreadPoolExecutor {
    //用于跟踪来自任务的执行的信息状态，以确定哪些任务正在运行。
    public final Map<TrackedTask, Boolean> runningTasks = new ConcurrentHashMap<>();

    public TrackingThreadPool(int corePoolSize,
                              int maximumPoolSize,
                              long keepAliveTime,
                              TimeUnit unit,
                              BlockingQueue<Runnable> workQueue,
                              ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime,
                unit, workQueue, threadFactory);
    }

    /**
     *
     * 提供一个Set集合对象和查看运行的任务的快照。
     *
     */
    public Set<TrackedTask> snapshotTasks() {
        // Copying lets callers iterate freely while workers keep adding and removing tasks.
        return new HashSet<TrackedTask>(runningTasks.keySet());
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        if (r instanceof TrackedTask) {
            runningTasks.remove(r);
        }
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        // Only a Runnable that is itself a TrackedTask is recorded; tasks passed to submit arrive
        // wrapped in a FutureTask.
        if (r instanceof TrackedTask) {
            runningTasks.put((TrackedTask) r, Boolean.TRUE);
        }
    }
}
