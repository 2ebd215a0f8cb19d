package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.standin.NativeCalls;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootCompletedStartsNovaActivityInANewTask() {
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        // Broadcasts wait on the main looper, so without idling it the receiver would not have run
        // before the assertions below.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NovaActivity.class.getName(), started.getComponent().getClassName());
        // This is a bitmask test. Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity
        // context such as a receiver starts an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void adbBroadcastKeepsItsLoginString() {
        app.sendBroadcast(new Intent("android.intent.action.BROADCAST_FORM_ADB").putExtra("login", "user=admin"));
        shadowOf(Looper.getMainLooper()).idle();

        // The string is read from a new receiver instance, so the test relies on the message being
        // held beyond the instance that received the broadcast.
        assertEquals("user=admin", new AdbBootBroadcastReceiver().getBroadCastRecviverMsg());

        // one without the extra keeps the last string
        app.sendBroadcast(new Intent("android.intent.action.BROADCAST_FORM_ADB"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user=admin", new AdbBootBroadcastReceiver().getBroadCastRecviverMsg());
    }

    /**
     * Delivers the intent to the manifest receivers that PackageManager resolves for it, as the
     * system does; Robolectric's own registration drops the receivers' data schemes.
     */
    private void deliver(Intent intent) throws Exception {
        // Each receiver is built through its no-arg constructor and runs synchronously on this
        // thread, so no looper step is needed afterwards.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void usbMountPlaysOnlyWhileTheActivityRunsAndUnmountStops() throws Exception {
        // Clears the shared call list so that a call recorded by an earlier test cannot satisfy
        // the checks below.
        NativeCalls.calls().clear();
        NovaActivity.isRunning = false;
        // With the flag false, this mount must start nothing. The path of the file URI is what
        // appears as the startPlay argument, as with /mnt/usb_a below.
        deliver(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_idle")));
        NovaActivity.isRunning = true;
        deliver(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb_a")));

        // await polls every 50 ms for up to 5000 ms, so a startPlay made from another thread still
        // counts.
        assertTrue(NativeCalls.await("PlayCoreNative.startPlay(/mnt/usb_a)", 5000));
        assertFalse(NativeCalls.calls().contains("PlayCoreNative.startPlay(/mnt/usb_idle)"));

        deliver(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/usb_a")));
        // The unmount carries the same path, but the recorded stopPlay has no argument, so this
        // only shows that playback stopped.
        assertTrue(NativeCalls.await("PlayCoreNative.stopPlay()", 5000));
    }
}
