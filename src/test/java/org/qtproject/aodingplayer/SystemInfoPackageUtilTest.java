package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.testing.DeviceLog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoPackageUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serialNumberFallsBackToTheSecondPropertyWhenTheFirstIsEmpty() throws Exception {
        // With the unchanged build.prop, the first property gives this value. getSN keeps the
        // trailing newline, as both assertions expect.
        assertEquals("STANDIN0123456789\n", new SystemInfo().getSN());

        Path props = Paths.get(System.getenv("ANDROID_ROOT"), "build.prop");
        byte[] kept = Files.readAllBytes(props);
        try {
            // ro.boot.serialno is present but empty, so getSN has to fall back to ro.serialno.
            Files.write(props, "ro.boot.serialno=\nro.serialno=SECOND0001\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("SECOND0001\n", new SystemInfo().getSN());
        } finally {
            // Puts the original bytes back even when the assertion fails, because the first
            // assertion of this test reads the same file.
            Files.write(props, kept);
        }
    }

    @Test
    public void packagesAreLookedUpAndKilled() throws Exception {
        assertTrue(PackageUtil.checkPackInfo(app, app.getPackageName()));
        // A name that no installed package has gives false.
        assertFalse(PackageUtil.checkPackInfo(app, "com.nova.vplayerstartmonito"));
        assertEquals(1, PackageUtil.getVersionCode(app));

        PackageUtil.killProcess("nova.priv.terminal.player");
        // killProcess is checked through the command it leaves in the device log. await polls for
        // up to 5000 ms, so a command run asynchronously is still seen.
        assertTrue(DeviceLog.await("am force-stop nova.priv.terminal.player", 5000));
    }

    @Test
    public void playerVersionAndRunningStateFollowThePlayerPackage() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "nova.priv.terminal.player";
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Before the player package is installed, its version code reads as 0. With no process
        // list set, isRunning is false.
        assertEquals(0, PackageUtil.getPlayerVersionCode(app));
        assertFalse(PackageUtil.isRunning(app, process.processName));

        PackageInfo player = new PackageInfo();
        player.packageName = "nova.priv.terminal.player";
        player.versionCode = 42;
        // After this PackageInfo with versionCode 42 is installed, getPlayerVersionCode returns
        // 42, which shows that it looks the package up under this name.
        shadowOf(app.getPackageManager()).installPackage(player);
        // isRunning then matches the given name against this one-entry running process list.
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        assertEquals(42, PackageUtil.getPlayerVersionCode(app));
        assertTrue(PackageUtil.isRunning(app, process.processName));
    }
}
