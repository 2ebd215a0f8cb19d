/*
 * Exercises DeviceOp against Robolectric's shadows. It covers brightness settings, screenshots,
 * reboot and silent install, app launch, bringing the app's task to the front, and copying assets.
 * DeviceOp.init must run with the application before any call. DeviceLog.await waits for the shell
 * commands that DeviceOp issues, because those can finish after the call returns.
 */
package org.qtproject.aodingplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qtproject.testing.DeviceLog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceOpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceOp deviceOp = new DeviceOp();

    @Before
    public void setUp() {
        // Gives DeviceOp the application context before each test, since its methods use it for
        // settings, activities and system services.
        DeviceOp.init(app);
    }

    @Test
    public void brightnessIsScaledAndAutomaticModeSwitchedOff() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // The test expects 50 to be stored as 127 on the 0–255 system brightness scale, and
        // automatic mode to be turned off.
        deviceOp.setBrightness(50);

        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void screenShotLeavesAnImageEvenWithAQuoteInItsName() throws Exception {
        // A space and single quotes in the file name check that the path reaches the capture
        // intact.
        File shot = new File(tmp.getRoot(), "shot 'one'.png");

        deviceOp.screenShot(shot.getPath());

        // These are the first four bytes of every PNG file, so a match shows that an image was
        // written.
        byte[] magic = {(byte) 0x89, 'P', 'N', 'G'};
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(shot.toPath()), 0, head, 0, 4);
        assertArrayEquals(magic, head);
    }

    @Test
    public void rebootAndInstallReachTheDevice() throws Exception {
        File apk = tmp.newFile("update.apk");

        deviceOp.reboot();
        deviceOp.silenceInstall(apk.getPath());

        // Each check waits up to 5000 ms, because the commands are seen in the log only after the
        // calls have returned.
        assertTrue(DeviceLog.await("reboot ", 5000));
        assertTrue(DeviceLog.await("pm install -r -d " + apk.getPath(), 5000));
        // The waiting form returns the command's output text: Success for a real file, and text
        // starting with Failure [ for a missing one.
        assertEquals("Success\n", deviceOp.silenceInstallWaitResult(apk.getPath()));
        assertTrue(deviceOp.silenceInstallWaitResult(tmp.getRoot() + "/missing.apk").startsWith("Failure ["));
    }

    @Test
    public void startAppLaunchesOnlyAnInstalledPackage() {
        // Launching this app's own package starts NovaActivity; a package that is not installed
        // gives false.
        assertTrue(deviceOp.startApp(app.getPackageName()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NovaActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(deviceOp.startApp("com.example.absent"));
    }

    @Test
    public void switchToForegroundFindsItsOwnTask() {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = new ComponentName(app, NovaActivity.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        shadowOf(activityManager).setTasks(Collections.singletonList(other));
        // With only another app's task running there is nothing to bring forward; once a task
        // whose top activity is NovaActivity is listed, the call succeeds.
        assertFalse(deviceOp.switchToForeground());
        shadowOf(activityManager).setTasks(Arrays.asList(other, own));
        assertTrue(deviceOp.switchToForeground());
    }

    @Test
    public void copyAssetMakesTheLastFolderButNotMissingParents() throws Exception {
        File dest = new File(tmp.getRoot(), "nova");

        // The last folder of the destination is created when missing, and the asset's content is
        // copied byte for byte.
        assertTrue(deviceOp.copyAssert2Sdcard("plan.txt", dest.getPath(), "plan.txt"));
        assertEquals("playlist for the copy test\n", new String(Files.readAllBytes(new File(dest, "plan.txt").toPath())));
        // When the parent folder no is missing as well, the copy fails instead of creating the
        // whole chain.
        assertFalse(deviceOp.copyAssert2Sdcard("plan.txt", tmp.getRoot() + "/no/such", "plan.txt"));
    }
}
