/*
 * Wires the host's callbacks into PlayCoreManager and checks, through the core's PlayerConfig,
 * both forwarding and the fallbacks once the native callback is cleared. It also runs the
 * play-core watchdog in real time. Heartbeats in the first minute keep it quiet; a minute without
 * them leads to exactly one exit request. The machine type and the shared pool are reset in
 * finally blocks, because other tests rely on them.
 */
package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import nova.android.playercore.PlayCoreManager;
import nova.android.playercore.PlayCoreNative;
import nova.android.playercore.util.ScheduleTimerExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qtproject.testing.ExitTrap;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The player core's calls to the host, wired as NovaActivity wires them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCoreHostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void corePlayerConfigForwardsToTheHostOrFallsBack() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        // 1234 zero bytes, so the reported media size must be 1234.
        Files.write(clip.toPath(), new byte[1234]);
        // Robolectric's retriever returns these values for this path, giving 1920x1080 through the
        // host callback.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        PlayCoreManager.getInstance().setPlayCoreAndroidCallback(new PlayCoreAndroidCallbackImpl());
        PlayCoreManager.getInstance().setPlayCoreNativeCallback(new PlayCoreNativeCallbackImpl());
        nova.android.playercore.PlayerConfig core = new nova.android.playercore.PlayerConfig();
        // The machine type set on the app's PlayerConfig is what the core's getMachineType reads
        // back.
        PlayerConfig.setMachineType("rk3328");
        try {
            assertEquals(1, core.flushPlayLog("played clip.mp4"));
            assertEquals(1234, core.getMediaSize(clip.getPath()));
            assertEquals("1920x1080", nova.android.playercore.PlayerConfig.getVideoWidthAndHeight(clip.getPath()));
            assertEquals("rk3328", nova.android.playercore.PlayerConfig.getMachineType());
            assertEquals("", core.getRT_MEDIA());

            // With no native callback, the play log is still accepted, while size and video size
            // fall back to 0 and an empty string.
            PlayCoreManager.getInstance().setPlayCoreNativeCallback(null);
            assertEquals(1, core.flushPlayLog("played clip.mp4"));
            assertEquals(0, core.getMediaSize(clip.getPath()));
            assertEquals("", nova.android.playercore.PlayerConfig.getVideoWidthAndHeight(clip.getPath()));
        } finally {
            // Put back to LCD, the value PlayersTest also restores.
            PlayerConfig.setMachineType("LCD");
        }
    }

    @Test
    public void watchdogAsksToExitOnlyAfterAMinuteWithoutHeartbeat() throws Exception {
        // Exit requests from the watchdog are counted instead of ending the run.
        ExitTrap.install();
        File logs = new File(tmp.getRoot(), "xcrash");
        PlayCoreManager.getInstance().setPlayCoreNative(new PlayCoreNative());
        PlayCoreManager.getInstance().setPlayCoreNativeCallback(new PlayCoreNativeCallbackImpl());
        // a count that no watchdog has seen yet
        nova.android.playercore.PlayerConfig.playcoreHeartbeat();
        int exits = ExitTrap.exits();
        // The crash log folder does not exist yet; init creates it, as checked below.
        PlayCoreManager.getInstance().init(app, logs.getPath());
        try {
            // heartbeats through the first minute: its check passes
            for (int second = 0; second < 50; second++) {
                nova.android.playercore.PlayerConfig.playcoreHeartbeat();
                Thread.sleep(1000);
            }
            Thread.sleep(15000);
            assertEquals(exits, ExitTrap.exits());
            assertTrue(logs.isDirectory());
            // none through the second minute: exit is asked for at its end
            for (int second = 0; second < 65 && ExitTrap.exits() == exits; second++) {
                Thread.sleep(1000);
            }
            assertEquals(exits + 1, ExitTrap.exits());
        } finally {
            ScheduleTimerExecutor.stopPool(true);
        }
    }
}
