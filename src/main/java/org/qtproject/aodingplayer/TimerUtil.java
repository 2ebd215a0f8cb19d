/*
 * Runs one task repeatedly on a two-thread scheduler, with delay and period in milliseconds. A
 * start is ignored while a schedule exists, and cancel tears it down so a later start can schedule
 * again.
 */
package org.qtproject.aodingplayer;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerUtil {
    private ScheduledExecutorService service;

    private ScheduledFuture<?> future;

    public void startTimer(Runnable runnable, int delay, int period) {
        // A second start before cancelTimer is ignored and keeps the first task and timing. The
        // period must be positive for scheduleAtFixedRate to accept it.
        if(service == null) {
            // 实例化定时器
             service=  Executors.newScheduledThreadPool(2);
            // 此处设置任务及其启动延时时间、执行间隔时间（毫秒）
            future=   service.scheduleAtFixedRate(runnable, delay, period, TimeUnit.MILLISECONDS);
        }
    }

    public void cancelTimer()
    {
        Log.d("TimerUtil","cancelTimer");
        if(future != null) {
            // Passing true interrupts a run in progress. shutdown then stops the pool from taking
            // new work, and clearing service lets startTimer create a fresh one.
            future.cancel(true);
            future = null;
        }
        if(service != null) {
            service.shutdown();
        }
        service = null;
    }
}
