/*
 * ThreadFactory that builds each thread name from an optional pool prefix, an optional thread
 * prefix and a per-factory counter starting at 1.
 */
package nova.android.playercore.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private String mPoolName;
    private String mThreadName;

    public NamedThreadFactory(String poolName, String threadName) {
        mPoolName = poolName;
        mThreadName = threadName;
    }

    public NamedThreadFactory(String threadName) {
        this(null, threadName);
    }

    @Override
    public Thread newThread(Runnable r) {
        StringBuilder stringBuilder = new StringBuilder();
        if (mPoolName != null && mPoolName.length() > 0) {
            stringBuilder.append(mPoolName).append("-");
        }
        if (mThreadName != null && mThreadName.length() > 0) {
            stringBuilder.append(mThreadName).append("-");
        }
        // E.g. the one-argument constructor with "ScheduleTimerExecutor" gives
        // ScheduleTimerExecutor-1, ScheduleTimerExecutor-2 and so on; with both prefixes empty the
        // name is just the number, and the AtomicInteger keeps numbers unique across concurrent
        // calls.
        return new Thread(r, stringBuilder.toString() + threadNumber.getAndIncrement());
    }
}
