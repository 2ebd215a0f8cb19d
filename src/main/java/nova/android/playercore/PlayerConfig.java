/*
 * Static and instance entry points that pass player-core events and queries on to the host
 * callbacks held by PlayCoreManager. Most methods fetch the native callback on every call and
 * catch Exception. That also covers a NullPointerException when no callback is set, and a fixed
 * fallback is returned instead of an error. The heartbeat and the first-page flag go straight to
 * PlayCoreManager's static state, and Qt player ids go to MediaPlayerManager.
 */
package nova.android.playercore;

import android.os.RemoteException;
import android.util.Log;

public class PlayerConfig {
    public int flushPlayLog(String playLog){
        Log.i("PlayerConfig","flushPlayLog");
        try {
            PlayCoreManager.getInstance().getNativeCallback().updatePlayLog(playLog);
        } catch (Exception e) {
            Log.i("PlayerConfig","flushPlayLog error" + e);
        }
        // Returns 1 whether or not the host call succeeded.
        return 1;
    }

    public static void playParseFail(){
        return;
    }

    public static void setSpotState(int spotFlag){
        Log.i("PlayerConfig","setSpotState");
        try {
            PlayCoreManager.getInstance().getNativeCallback().setSpotState(spotFlag);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlayerConfig","setSpotState error" + e);
        }
    }

    public static void setInitState(int initFlag) {
        Log.i("PlayerConfig","setInitState " + initFlag);
        try {
            PlayCoreManager.getInstance().getNativeCallback().setInitState(initFlag);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlayerConfig","setInitState error" + e);
        }
    }

    public String getRT_MEDIA() {
        Log.i("PlayerConfig","getRT_MEDIA begin");
        try {
            return PlayCoreManager.getInstance().getNativeCallback().getRTMedia();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlayerConfig","getRT_MEDIA error" + e);
            // The empty string is the fallback when the host call fails or no callback is set.
            return "";
        }
    }

    public int getMediaSize(String path) {
        try {
            return PlayCoreManager.getInstance().getNativeCallback().getMediaSize(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is the fallback when the host call fails or no callback is set.
        return 0;
    }

    public static String getVideoWidthAndHeight(String path) {
        try {
            return PlayCoreManager.getInstance().getNativeCallback().getVideoWidthAndHeight(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setRkVideoFrameBufferSize(int size) {
        try {
            PlayCoreManager.getInstance().getNativeCallback().setRkVideoFrameBufferSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playcoreHeartbeat(){
        // Each call moves checkId forward, which stops the PlayCoreManager watchdog from
        // requesting exit at its next tick.
        PlayCoreManager.checkIdAdd();
    }

    public static void setFirstPageToPlay(boolean isToPlay) {
        PlayCoreManager.setIsFirstPageToPlay(isToPlay);
    }

    public static void prgSpecAbnormal(int code){
        try {
            PlayCoreManager.getInstance().getNativeCallback().updateCheckError(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public static void insertQtMediaPlayer(int id) {
        PlayCoreManager.insertQtMediaPlayer(id);
    }

    public static void removeQtMediaPlayer(int id) {
        PlayCoreManager.removeQtMediaPlayer(id);
    }

    public static String getMachineType() {
        String retStr = "";
        try {
            // Unlike the native-callback methods above, only RemoteException is caught here; a
            // failed remote call yields the empty string.
            retStr = PlayCoreManager.getInstance().getAndroidCallback().getMachineType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retStr;
    }
}
