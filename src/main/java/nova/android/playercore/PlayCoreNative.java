/*
 * JNI entry points into the native player core: player setup and teardown, playback control, sync
 * and group settings, display rectangle, spot play and native logging. Each call needs the native
 * library loaded first, or the JVM throws UnsatisfiedLinkError.
 */
package nova.android.playercore;

public class PlayCoreNative {
    public native void init(String configPath,String logPath);

    public native void createPlayer();

    public native void destoryPlayer();

    public native void startPlay(String mediaInfo);

    public native void stopPlay();

    public native void pausePlay();

    public native void resumePlay();

    public native void setSyncPlay(boolean isSync);

    public native void setGroupId(int globalId);

    public native void setRect(int left,int top,int width,int height);

    public native void setSpotType(String spotType);

    public native void startSpot(String spotParam);

    public native void stopSpot();

    public native void updateMultiPart(String param);

    public native void writeNativeLog(int level,String logStr);
}
