/*
 * Runs a single inactivity timeout for one Android activity on a background scheduler. The
 * constructor arms the timeout at once, and resetTimeout cancels any pending task before
 * scheduling a fresh one, so at most one task is pending through these methods. destroy must be
 * called when the timer is no longer needed, because it cancels the pending task and shuts the
 * executor down.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class ActivityTimer {
      public final ScheduledExecutorService executor;
      public final Activity activity;
      public ScheduledFuture<?> timeoutTask;

      public ActivityTimer(Activity activity) {
            // Daemon threads keep this scheduler from holding the process open if destroy is never
            // called.
            this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
            this.timeoutTask = null;
            this.activity = activity;
            this.resetTimeout();
      }

      public final void cancelTimeout() {
            if (this.timeoutTask != null) {
                  // Passing true also interrupts the task if it is already running.
                  this.timeoutTask.cancel(true);
                  this.timeoutTask = null;
            }

      }

      // Finishes the activity after five minutes without a reset
      public void resetTimeout() {
            this.cancelTimeout();
            // The runnable is built from the activity given to the constructor; 300 seconds is
            // five minutes.
            this.timeoutTask = this.executor.schedule(new FinishOnDismissListener(this.activity), 300L, TimeUnit.SECONDS);
      }

      public void destroy() {
            this.cancelTimeout();
            // shutdown stops new scheduling, so resetTimeout after destroy throws a
            // RejectedExecutionException.
            this.executor.shutdown();
      }

      public static final class DaemonThreadFactory implements ThreadFactory {
            public DaemonThreadFactory() {
            }

            @Override
            public Thread newThread(Runnable runnable) {
                  Thread result = new Thread(runnable);
                  result.setDaemon(true);
                  return result;
            }
      }
}
