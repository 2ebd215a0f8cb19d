/*
 * Drives the Qt media players under Robolectric, with ShadowMediaPlayer in place of the decoder
 * and the app's callbacks wired in. Each test reads the string calls recorded by NativeCalls, from
 * the state codes in onStateChangedNative through to error, buffering, size and log calls. The
 * main looper runs in virtual time through idle. The tests also cover the PlayerConfig
 * machine-type and sync settings, volume and mute, registry checks for repeated ids and players,
 * and the 4K player's SurfaceView in QtLayout.
 */
package org.qtproject.aodingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nova.android.playercore.PlayCoreManager;
import nova.android.playercore.PlayCoreNative;
import nova.android.playercore.util.SystemPropertiesProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtLayout;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.multimedia.AbstractMediaPlayer;
import org.qtproject.qt5.android.multimedia.Android4KMediaPlayer;
import org.qtproject.qt5.android.multimedia.QtAndroidMediaPlayer;
import org.qtproject.standin.NativeCalls;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Qt Multimedia players and their registry, with the app's callbacks wired as NovaActivity
 * wires them and Robolectric's ShadowMediaPlayer standing in for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String clip;

    @Before
    public void setUp() throws Exception {
        PlayCoreManager.getInstance().setPlayCoreNative(new PlayCoreNative());
        PlayCoreManager.getInstance().setPlayCoreAndroidCallback(new PlayCoreAndroidCallbackImpl());
        // Each data source gets a duration of 5000 ms and no preparation delay, so preparing
        // finishes on the next looper run.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        clip = tmp.newFile("clip.mp4").getPath();
        // Clearing the recorded calls before each test means states only sees this test's calls.
        NativeCalls.calls().clear();
    }

    @After
    public void tearDown() {
        // Machine type and sync are global settings changed by some tests, so they are reset for
        // the next one.
        PlayerConfig.setMachineType("LCD");
        PlayerConfig.setIsSync(false);
    }

    private void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> states(long id) {
        List<String> states = new ArrayList<String>();
        for (String call : NativeCalls.calls()) {
            if (call.startsWith("onStateChangedNative(") && call.endsWith(", " + id + ")")) {
                // The prefix onStateChangedNative( is 21 characters, so onStateChangedNative(16,
                // 11) yields 16.
                states.add(call.substring(21, call.indexOf(',')));
            }
        }
        return states;
    }

    private QtAndroidMediaPlayer prepared(long id) {
        QtAndroidMediaPlayer player = new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), id);
        player.setDataSourcepri("file://" + clip);
        // One looper run lets preparing complete, so the returned player has reached Prepared and
        // is playing.
        idle(0);
        return player;
    }

    @Test
    public void fileVideoReachesNativeThroughItsStates() throws Exception {
        QtAndroidMediaPlayer player = new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), 11);
        player.setDataSource("file://" + clip);
        // setDataSource works off the calling thread, so the test waits up to 5000 ms for
        // Preparing before running the looper.
        assertTrue(NativeCalls.await("onStateChangedNative(4, 11)", 5000));
        idle(0);
        MediaPlayer mediaPlayer = player.getMediaPlayerHandle();
        assertTrue(mediaPlayer.isPlaying());
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The rendering-start event leads to Started only after a looper run, here up to 200 ms.
        idle(200);

        // Idle, Initialized, Preparing, Prepared, Started
        assertEquals(Arrays.asList("2", "16", "4", "8", "32"), states(11));
        // The duration comes from the media info set in setUp.
        assertTrue(NativeCalls.calls().contains("onDurationChangedNative(5000, 11)"));
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mediaPlayer, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(mediaPlayer, 40);
        // The same percentage reported twice reaches native only once.
        buffering.onBufferingUpdate(mediaPlayer, 40);
        assertEquals(1, NativeCalls.calls().stream().filter("onBufferingUpdateNative(40, 11)"::equals).count());
    }

    @Test
    public void pathWithoutSchemeReportsAnError() {
        new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), 12).setDataSourcepri(clip);

        assertEquals(Arrays.asList("2", "512"), states(12));
        assertTrue(NativeCalls.calls().contains("onErrorNative(1, -1004, 12)"));
    }

    @Test
    public void assetVideoIsPreparedAndPlays() {
        QtAndroidMediaPlayer player = new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), 16);
        // The assets:/ prefix loads the clip from the app's assets; with no rendering-start event
        // the states stop at Prepared.
        player.setDataSourcepri("assets:/bar-clip.mp4");
        idle(0);

        assertEquals(Arrays.asList("2", "16", "4", "8"), states(16));
        assertTrue(player.getMediaPlayerHandle().isPlaying());
        assertFalse(NativeCalls.calls().stream().anyMatch(call -> call.startsWith("onErrorNative(")));
    }

    @Test
    public void pauseActsOnlyOnAPlayingPlayer() {
        // Pausing a player that has no source must not report any state.
        new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), 18).pause();
        QtAndroidMediaPlayer player = prepared(19);

        // Pausing a playing player stops playback and adds state 128.
        player.pause();

        assertFalse(player.getMediaPlayerHandle().isPlaying());
        assertEquals(Arrays.asList("2", "16", "4", "8", "128"), states(19));
    }

    @Test
    public void aLocalVideoAfterAReleasedStreamLocksPlaysAndReportsStarted() throws Exception {
        PlayerConfig.setMachineType("rk3399");
        PlayerConfig.setIsSync(true);
        QtAndroidMediaPlayer player = new QtAndroidMediaPlayer(RuntimeEnvironment.getApplication(), 17);
        player.initHeaders();
        // A stream is loaded first and then released, so the local file below follows a released
        // stream.
        player.setDataSourcepri("http://localhost/live.mp4");
        idle(0);
        player.release();
        ShadowLog.clear();
        player.setDataSourcepri("file://" + clip);
        idle(0);
        // The native log call shows that the release happened on a thread, so it is awaited for up
        // to 5000 ms.
        assertTrue(NativeCalls.await("PlayCoreNative.writeNativeLog(0, finally release use Thread)", 5000));

        MediaPlayer mediaPlayer = player.getMediaPlayerHandle();
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(ShadowLog.getLogsForTag("Qt MediaPlayer").stream().anyMatch(log -> log.msg.endsWith("1025")));
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        idle(200);
        List<String> states = states(17);
        assertEquals("32", states.get(states.size() - 1));
    }

    @Test
    public void volumeAndMuteClampAndRestore() {
        QtAndroidMediaPlayer player = prepared(13);
        ShadowMediaPlayer shadow = shadowOf(player.getMediaPlayerHandle());

        // 150 is clamped to full volume, 1.0.
        player.setVolume(150);
        assertEquals(1.0f, shadow.getLeftVolume(), 0.001f);
        player.mute(true);
        // While muted, the new volume is stored but the player is kept at 0.
        player.setVolume(50);
        assertEquals(0.0f, shadow.getLeftVolume(), 0.001f);
        player.mute(false);
        // Unmuting applies the stored 50 as 0.5, and getVolume still reports 50.
        assertEquals(0.5f, shadow.getRightVolume(), 0.001f);
        assertEquals(50, player.getVolume());
    }

    @Test
    public void settingsReachANewPlayerThatLocksBeforePrepareAndPublishesTheVideoSize() {
        PlayerConfig.setMachineType("rk3399");
        PlayerConfig.setIsSync(true);
        ShadowLog.clear();
        QtAndroidMediaPlayer player = prepared(14);

        // With machine type rk3399 and sync on, a log line ending in 1025 appears before prepare
        // completes.
        assertTrue(ShadowLog.getLogsForTag("Qt MediaPlayer").stream().anyMatch(log -> log.msg.endsWith("1025")));
        MediaPlayer mediaPlayer = player.getMediaPlayerHandle();
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(mediaPlayer, 1920, 1080);
        // A size change is published as the sys.gvideo.w system property and reported to native.
        assertEquals("1920", SystemPropertiesProxy.getInstance().get("sys.gvideo.w", ""));
        assertTrue(NativeCalls.calls().contains("onVideoSizeChangedNative(1920, 1080, 14)"));
    }

    @Test
    public void unlockInfoLeadsToStartedAfterTheSyncWait() {
        PlayerConfig.setIsSync(true);
        ShadowLog.clear();
        QtAndroidMediaPlayer player = prepared(15);
        // With sync on but the machine type left at LCD, no line ending in 1025 is logged.
        assertFalse(ShadowLog.getLogsForTag("Qt MediaPlayer").stream().anyMatch(log -> log.msg.endsWith("1025")));

        shadowOf(player.getMediaPlayerHandle()).invokeInfoListener(2020, 0);
        idle(100);
        // Started is not reported 100 ms after info 2020, but it is by 2700 ms.
        assertFalse(states(15).contains("32"));
        idle(2600);
        assertTrue(NativeCalls.calls().contains("onInfoNative(2020, 0, 15)"));
        List<String> states = states(15);
        assertEquals("32", states.get(states.size() - 1));
    }

    @Test
    public void managerRejectsARepeatedIdAndPlayer() {
        AbstractMediaPlayer player = new AbstractMediaPlayer() { };
        nova.android.playercore.PlayerConfig.insertQtMediaPlayer(31);
        // A repeated id is logged once; removing it and inserting again logs nothing more, so the
        // count stays 1.
        nova.android.playercore.PlayerConfig.insertQtMediaPlayer(31);
        nova.android.playercore.PlayerConfig.removeQtMediaPlayer(31);
        nova.android.playercore.PlayerConfig.insertQtMediaPlayer(31);
        PlayCoreManager.insertAndroidMediaPlayer(player);
        PlayCoreManager.insertAndroidMediaPlayer(player);
        PlayCoreManager.removeAndroidMediaPlayer(player);
        // The second removal no longer finds the player and logs that.
        PlayCoreManager.removeAndroidMediaPlayer(player);

        assertEquals(1, NativeCalls.calls().stream().filter("PlayCoreNative.writeNativeLog(3, addQtMediaPlayer repeatID:31)"::equals).count());
        assertTrue(NativeCalls.calls().contains("PlayCoreNative.writeNativeLog(3, insertAndroidMediaPlayer repeatplayer)"));
        assertTrue(NativeCalls.calls().contains("PlayCoreNative.writeNativeLog(3, removeAndroidMediaPlayer cant find player)"));
    }

    @Test
    public void android4KPlayerShowsItsViewAtTheRectAndReportsToNative() {
        QtActivity activity = Robolectric.buildActivity(QtActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        QtLayout layout = (QtLayout) content.getChildAt(0);
        List<ShadowMediaPlayer> created = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        // The 4K player is bound to the Qt activity and reports to native under id 7.
        Android4KMediaPlayer player = new Android4KMediaPlayer(activity, 7);

        // The SurfaceView is added to the QtLayout with its x, y, width and height taken from the
        // four arguments.
        player.createRemoteView(10, 20, 640, 360);
        idle(0);
        assertEquals(1, layout.getChildCount());
        SurfaceView view = (SurfaceView) layout.getChildAt(0);
        QtLayout.LayoutParams rect = (QtLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 640, 360), Arrays.asList(rect.x, rect.y, rect.width, rect.height));

        // Unlike QtAndroidMediaPlayer, this player takes a bare path without a scheme.
        player.setDataSourcepri(clip);
        idle(0);
        assertTrue(player.isPlaying());
        // The last MediaPlayer created is the one that plays the clip, so its shadow drives
        // completion and error.
        ShadowMediaPlayer shadow = created.get(created.size() - 1);
        shadow.invokeCompletionListener();
        shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(NativeCalls.calls().contains("onMediaCompletionNative(7)"));
        assertTrue(NativeCalls.calls().contains("Android4KMediaPlayer.onErrorNative(7)"));

        // Destroying the view removes it from the layout and releases the MediaPlayer, leaving it
        // in state END.
        player.destroyRemoteView();
        idle(0);
        assertEquals(0, layout.getChildCount());
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }
}
