/*
 * Checks the scheduling and thread-naming helpers and TimerUtil. It runs them on real threads and
 * waits with latches, sleeps and joins. The first test also checks that the shared executor pool
 * can be stopped and then used again.
 */
package nova.android.playercore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.aodingplayer.TimerUtil;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void scheduledTasksRunNamedUntilCancelledAndThePoolComesBack() throws Exception {
        final AtomicReference<String> name = new AtomicReference<String>();
        final CountDownLatch ran = new CountDownLatch(2);
        ScheduleTimerExecutor.AbstractFutureTask periodic = new ScheduleTimerExecutor.AbstractFutureTask("watchdog") {
            @Override
            public void execute() {
                name.set(Thread.currentThread().getName());
                ran.countDown();
            }
        };

        // The task runs at once and then every 10 ms; the latch of 2 is released only after at
        // least two runs.
        ScheduleTimerExecutor.scheduleAtFixedRate(periodic, 0, 10, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // A named AbstractFutureTask runs on a thread carrying its own name.
        assertEquals("watchdog", name.get());
        assertTrue(ScheduleTimerExecutor.isAlive(periodic));
        assertTrue(ScheduleTimerExecutor.cancelTask(periodic));
        assertFalse(ScheduleTimerExecutor.isAlive(periodic));
        // A second cancel of the same task returns false once it is no longer alive.
        assertFalse(ScheduleTimerExecutor.cancelTask(periodic));

        // After stopPool(true), scheduling still works and the task runs, so the pool is created
        // again on demand.
        ScheduleTimerExecutor.stopPool(true);
        assertTrue(ScheduleTimerExecutor.cancelTask(periodic));
        final CountDownLatch again = new CountDownLatch(1);
        ScheduleTimerExecutor.schedule(new ScheduleTimerExecutor.AbstractFutureTask() {
            @Override
            public void execute() {
                name.set(Thread.currentThread().getName());
                again.countDown();
            }
        }, 10, TimeUnit.MILLISECONDS);
        assertTrue(again.await(5, TimeUnit.SECONDS));
        // A task made without a name runs under the thread name thread.
        assertEquals("thread", name.get());
        ScheduleTimerExecutor.stopPool(true);
    }

    @Test
    public void threadNamesAreMadeAndRestored() {
        NamedThreadFactory factory = new NamedThreadFactory("pool", "worker");
        // Names join the two parts with dashes and a counter that starts at 1 and rises with each
        // thread from the same factory.
        assertEquals("pool-worker-1", factory.newThread(null).getName());
        assertEquals("pool-worker-2", factory.newThread(null).getName());
        // With a null prefix, only the counter is left in the name.
        assertEquals("1", new NamedThreadFactory(null).newThread(null).getName());
        assertEquals("a_b", AbstractNamedRunnable.makeThreadName("a", "b"));

        String before = Thread.currentThread().getName();
        final AtomicReference<String> inside = new AtomicReference<String>();
        try {
            // The runnable renames the calling thread for the length of execute.
            new AbstractNamedRunnable("player") {
                @Override
                public void execute() {
                    inside.set(Thread.currentThread().getName());
                    throw new IllegalStateException("fails inside");
                }
            }.run();
        } catch (IllegalStateException expected) {
        }
        assertEquals("player", inside.get());
        // The old thread name comes back even though execute threw.
        assertEquals(before, Thread.currentThread().getName());
    }

    @Test
    public void timerStartsOnceUntilCancelled() throws Exception {
        final AtomicInteger first = new AtomicInteger();
        final AtomicInteger second = new AtomicInteger();
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        Runnable countFirst = new Runnable() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                first.incrementAndGet();
            }
        };
        Runnable countSecond = new Runnable() {
            @Override
            public void run() {
                second.incrementAndGet();
            }
        };
        TimerUtil timer = new TimerUtil();

        timer.startTimer(countFirst, 0, 20);
        // While a timer is running, a second startTimer is ignored, so countSecond never runs and
        // its count stays 0.
        timer.startTimer(countSecond, 0, 20);
        Thread.sleep(200);
        assertTrue(first.get() > 1);
        assertEquals(0, second.get());

        timer.cancelTimer();
        // The count is read right after cancelling; the later assertion checks that countFirst
        // made no further runs.
        int stopped = first.get();
        // the cancelled timer's pool thread ends
        worker.get().join(1000);
        assertFalse(worker.get().isAlive());
        // Once cancelled, the same TimerUtil can be started again with a new task.
        timer.startTimer(countSecond, 0, 20);
        Thread.sleep(200);
        assertEquals(stopped, first.get());
        assertTrue(second.get() > 0);
        timer.cancelTimer();
    }
}
