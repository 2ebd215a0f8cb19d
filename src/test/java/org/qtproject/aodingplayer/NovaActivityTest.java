package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import nova.android.playercore.util.ScheduleTimerExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qtproject.standin.NativeCalls;
import org.qtproject.standin.ShadowCrashReport;
import org.qtproject.testing.ExitTrap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class NovaActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DatagramSocket monitor;
    private ActivityController<NovaActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity starts, so its exit requests can be counted with
        // ExitTrap.exits().
        ExitTrap.install();
        // the local monitor that NovaActivity reports to
        monitor = new DatagramSocket(16667, InetAddress.getByName("127.0.0.1"));
        // With a 5000 ms timeout, receive throws SocketTimeoutException when a packet never comes,
        // instead of blocking the test.
        monitor.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        // Sets the activity's private isStop field through reflection, then stops the shared
        // executor pool, so no work from this test keeps running into the next one.
        Field isStop = NovaActivity.class.getDeclaredField("isStop");
        isStop.setAccessible(true);
        isStop.set(controller.get(), true);
        ScheduleTimerExecutor.stopPool(true);
        monitor.close();
    }

    private String receive() throws Exception {
        // Packets longer than 64 bytes would be cut short; the words checked here are much
        // shorter.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        monitor.receive(packet);
        return new String(packet.getData(), 0, packet.getLength());
    }

    @Test
    public void startLogsInBeatsAndPlaysTheRemovableVolume() throws Exception {
        File usb = tmp.newFolder("udisk");
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // A mounted removable volume is registered before the activity starts, so the activity can
        // pick it as its play source.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB", UserHandle.SYSTEM,
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());

        controller = Robolectric.buildActivity(NovaActivity.class).setup();

        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("login", receive());
        // Heartbeats follow login, spelled as the activity sends them; two in a row show that they
        // repeat.
        assertEquals("hertbeat", receive());
        assertEquals("hertbeat", receive());
        assertEquals("STANDIN0123456789\n", ShadowCrashReport.getUserId());
        assertEquals("rk3368-stand-in", new SystemInfo().getBuildVersion());
        // Playing from the removable volume can take up to 25000 ms after start-up.
        assertTrue(NativeCalls.await("PlayCoreNative.startPlay(" + usb.getPath() + ")", 25000));
    }

    @Test
    public void backKeySendsLogoutAndAsksToExit() throws Exception {
        controller = Robolectric.buildActivity(NovaActivity.class).setup();
        assertEquals("login", receive());
        int exits = ExitTrap.exits();

        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        String packet;
        // Heartbeats may still arrive before logout, so they are skipped until some other packet
        // comes.
        do {
            packet = receive();
        } while (packet.equals("hertbeat"));
        assertEquals("logout", packet);
        // The one-second pause lets the exit request that follows logout be counted.
        Thread.sleep(1000);
        assertEquals(exits + 1, ExitTrap.exits());
    }

    @Test
    public void focusHidesTheBarsAndStoresTheRealScreenSize() {
        // The real display size is set before the activity is built, so it is the size read when
        // focus arrives.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1920);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(1080);
        controller = Robolectric.buildActivity(NovaActivity.class).setup();

        controller.windowFocusChanged(true);

        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, controller.get().getWindow().getDecorView().getSystemUiVisibility() & hidden);
        // SystemInfo reports the real size stored on focus, here 1920 by 1080.
        assertEquals(1920, new SystemInfo().getWidth());
        assertEquals(1080, new SystemInfo().getHeight());
    }
}
