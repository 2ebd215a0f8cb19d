/*
 * Process-wide singleton that holds the host callbacks and the PlayCoreNative handle, and passes
 * Qt and Android media players on to MediaPlayerManager. init sets up xCrash crash logging in
 * logPath and starts a watchdog on ScheduleTimerExecutor. The watchdog compares the heartbeat
 * counter checkId with the value it saw at its previous tick; PlayerConfig.playcoreHeartbeat moves
 * that counter forward. The native callback and playCoreNative are used with no null check by the
 * watchdog and by checkIdAdd, so set them before heartbeats or watchdog ticks can reach them.
 */
package nova.android.playercore;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

import nova.android.playercore.util.ScheduleTimerExecutor;

import org.qtproject.qt5.android.multimedia.AbstractMediaPlayer;
import org.qtproject.qt5.android.multimedia.MediaPlayerManager;

import xcrash.XCrash;

public class PlayCoreManager {
    private static final PlayCoreManager INSTANCE = new PlayCoreManager();
    private IPlayCoreNativeCallback playCoreNativeCallback;
    private IPlayCoreAndroidCallback playCoreAndroidCallback;
    private static boolean isFirstPageToPlay;
    private PlayCoreNative playCoreNative;
    /**
     * Heartbeat counter; volatile so the watchdog thread sees increments made on other threads.
     */
    private static volatile int checkId = 0;
    /**
     * checkId as seen at the previous watchdog tick; starting at -1 means the first tick never
     * matches checkId and only records it.
     */
    private static int lastId = -1;

    public static PlayCoreManager getInstance() {
        return INSTANCE;
    }

    private PlayCoreManager() {
    }

    public void setPlayCoreNativeCallback(IPlayCoreNativeCallback playCoreNativeCallback) {
        this.playCoreNativeCallback = playCoreNativeCallback;
    }

    public void setPlayCoreAndroidCallback(IPlayCoreAndroidCallback playCoreAndroidCallback) {
        this.playCoreAndroidCallback = playCoreAndroidCallback;
    }

    public void init(Context context,String logPath) {
        // Fallback used when the package lookup throws NameNotFoundException.
        String version = "1.0.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        XCrash.InitParameters initParameters = new XCrash.InitParameters()
                .setAppVersion(version)
                .setJavaRethrow(true)
                .setJavaLogCountMax(5)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setAnrRethrow(true)
                .setAnrLogCountMax(3)
                .setLogDir(logPath)
                .setLogFileMaintainDelayMs(1000);
        XCrash.init(context,initParameters);
        // Watchdog: if no heartbeat arrived since the last check, ask the host to exit the process
        ScheduleTimerExecutor.AbstractFutureTask future = new ScheduleTimerExecutor.AbstractFutureTask() {
            @Override
            public void execute() {
                // Trace: the tick at 0s stores lastId=0; if no heartbeat arrives by the 60s tick,
                // both are 0 and exit is requested; one heartbeat makes checkId 1, so that tick
                // only stores 1.
                if(lastId == checkId) {
                    getNativeCallback().processExit();
                } else {
                    lastId = checkId;
                }
            }
        };
        // The first tick runs at once and then every 60 seconds, so a full period between two
        // ticks with no heartbeat triggers processExit.
        ScheduleTimerExecutor.scheduleAtFixedRate(future, 0, 60, TimeUnit.SECONDS);
    }

    public IPlayCoreNativeCallback getNativeCallback() {
        return playCoreNativeCallback;
    }

    public IPlayCoreAndroidCallback getAndroidCallback() {
        return playCoreAndroidCallback;
    }

    public PlayCoreNative getPlayCoreNative() {
        return playCoreNative;
    }

    public void setPlayCoreNative(PlayCoreNative playCoreNative) {
        this.playCoreNative = playCoreNative;
    }

    public static boolean isFirstPageToPlay() {
        return isFirstPageToPlay;
    }

    public static void setIsFirstPageToPlay(boolean isFirstPageToPlay) {
        PlayCoreManager.isFirstPageToPlay = isFirstPageToPlay;
    }

    public static void checkIdAdd() {
        checkId++;
        // Each new value is logged through the native logger, so playCoreNative must already be
        // set.
        PlayCoreManager.getInstance().playCoreNative.writeNativeLog(LEVEL_INFO,"checkId :" + checkId);
    }

    public static int getCheckId() {
        return checkId;
    }

    public static void insertQtMediaPlayer(int id) {
        MediaPlayerManager.insertQtMediaPlayer(id);
    }

    public static void removeQtMediaPlayer(int id) {
        MediaPlayerManager.removeQtMediaPlayer(id);
    }

    public static void insertAndroidMediaPlayer(AbstractMediaPlayer mediaPlayer) {
        MediaPlayerManager.insertAndroidMediaPlayer(mediaPlayer);
    }

    public static void removeAndroidMediaPlayer(AbstractMediaPlayer mediaPlayer) {
        MediaPlayerManager.removeAndroidMediaPlayer(mediaPlayer);
    }

    /**
     * Levels passed as the first argument of PlayCoreNative.writeNativeLog, as checkIdAdd does
     * with LEVEL_INFO.
     */
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_ERROR = 3;
}
