package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootCompletedStartsNovaActivityInANewTask() {
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NovaActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void adbBroadcastKeepsItsLoginString() {
        app.sendBroadcast(new Intent("android.intent.action.BROADCAST_FORM_ADB").putExtra("login", "user=admin"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("user=admin", new AdbBootBroadcastReceiver().getBroadCastRecviverMsg());
    }
}
