/*
 * Static wrapper around one shared ScheduledThreadPoolExecutor, created on first use and created
 * again after stopPool shuts it down. Each schedule variant stores the returned Future in the
 * task, so cancelTask and isAlive work from the task object alone. The schedule methods are
 * synchronized on the class, so two first calls at once still create only one pool.
 */
package nova.android.playercore.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused"})
public class ScheduleTimerExecutor {
    public abstract static class AbstractFutureTask extends AbstractNamedRunnable {
        /**
         * Set by the schedule methods and cleared by cancelCore; package-private, so code outside
         * this package can only read it through getFuture.
         */
        Future future;

        public AbstractFutureTask(String threadName) {
            super(threadName);
        }

        public AbstractFutureTask() {
            super("");
        }

        public Future getFuture() {
            return future;
        }
    }

    private static ScheduledThreadPoolExecutor pool;
    // ScheduledThreadPoolExecutor runs on a fixed core of this many threads, so at most 20 tasks
    // run at the same time.
    private static final int INIT_THREAD_COUNT = 20;

    private ScheduleTimerExecutor() {
    }

    @SuppressWarnings("all")
    private static void initThreadPool() {
        pool = new ScheduledThreadPoolExecutor(INIT_THREAD_COUNT, new NamedThreadFactory("ScheduleTimerExecutor"));
    }

    public static synchronized AbstractFutureTask schedule(AbstractFutureTask command, long delay, TimeUnit unit) {
        if (null == command) {
            // A null task schedules nothing and returns null rather than throwing.
            return null;
        }

        // Creates the pool lazily, and replaces a pool stopped by stopPool.
        if (null == pool || pool.isShutdown()) {
            initThreadPool();
        }
        command.future = pool.schedule(command, delay, unit);
        return command;
    }

    public static synchronized AbstractFutureTask scheduleAtFixedRate(AbstractFutureTask command, long initialDelay, long period,
                                                         TimeUnit unit) {
        if (null == command) {
            return null;
        }

        if (null == pool || pool.isShutdown()) {
            initThreadPool();
        }

        command.future = pool.scheduleAtFixedRate(command, initialDelay, period, unit);
        return command;
    }

    public static synchronized AbstractFutureTask scheduleWithFixedDelay(AbstractFutureTask command, long initialDelay, long delay,
                                                            TimeUnit unit) {
        if (null == command) {
            return null;
        }

        if (null == pool || pool.isShutdown()) {
            initThreadPool();
        }

        command.future = pool.scheduleWithFixedDelay(command, initialDelay, delay, unit);
        return command;
    }

    public static void stopPool(boolean immediately) {
        if (null != pool && !pool.isShutdown()) {
            shutdown(immediately);
        }
    }

    private static void shutdown(boolean immediately) {
        if (null != pool && !pool.isShutdown()) {
            if (immediately) {
                pool.shutdownNow();
            } else {
                pool.shutdown();
            }
        }
    }

    public static boolean cancelTask(AbstractFutureTask command) {
        if (null == command) {
            return false;
        }

        return cancelTask(command, false);
    }

    public static boolean cancelTask(AbstractFutureTask command, boolean mayInterrupt) {
        if (null == command) {
            return false;
        }

        if (null != pool && !pool.isShutdown()) {
            return cancelCore(command, mayInterrupt);
        } else {
            // With no live pool there is nothing to cancel, so this counts as success.
            return true;
        }
    }

    private static boolean cancelCore(AbstractFutureTask command, boolean mayInterrupt) {
        boolean result = false;

        if (null == command) {
            return false;
        }

        if (null == pool || pool.isShutdown()) {
            return true;
        }

        Future future = command.future;
        // Returns false if the task was never scheduled, was already cancelled here (future
        // cleared) or was cancelled directly on its Future.
        if (null != future && !future.isCancelled()) {
            command.future.cancel(mayInterrupt);
            // With the future cleared, isAlive reports false and a second cancel returns false.
            command.future = null;
            result = true;
        }
        return result;
    }

    public static boolean isAlive(AbstractFutureTask command) {
        // True only while a scheduled task's Future is not done; a periodic task's Future stays
        // not done until it is cancelled or a run throws.
        return null != command && null != command.future && !command.future.isDone();
    }
}
