package org.qtproject.aodingplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import nova.android.playercore.util.ScheduleTimerExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.testing.ExitTrap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches NovaActivity under Robolectric as the launcher would, keeps the
 * main looper running for -Dseconds (default 10), prints the app's output and what reaches the
 * monitor's UDP port, then closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartNovaActivity {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ExitTrap.install();
        // the local monitor's side of the UDP reports: print each one that arrives
        final DatagramSocket monitor = new DatagramSocket(16667, InetAddress.getByName("127.0.0.1"));
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                try {
                    while (true) {
                        monitor.receive(packet);
                        System.out.println("== monitor 127.0.0.1:16667 got: " + new String(packet.getData(), 0, packet.getLength()));
                    }
                } catch (IOException e) {
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
        ActivityController<NovaActivity> controller = Robolectric.buildActivity(NovaActivity.class).setup();
        controller.windowFocusChanged(true);
        System.out.println("== NovaActivity resumed: " + controller.get().isResumed());
        long end = System.currentTimeMillis() + Integer.getInteger("seconds", 10) * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        controller.pause().stop().destroy();
        ScheduleTimerExecutor.stopPool(true);
        monitor.close();
        System.out.println("== NovaActivity closed");
    }
}
