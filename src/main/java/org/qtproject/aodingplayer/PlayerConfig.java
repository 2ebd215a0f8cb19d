/*
 * Keeps process-wide player settings in static fields: machine type (default "LCD"), the sync-play
 * flag, the player rectangle and a Context. PlayCoreAndroidCallbackImpl reads the machine type and
 * sync flag from here, so the setters take effect on its next query. Time sync and time zone calls
 * are passed on to the NtpUtil singleton.
 */
package org.qtproject.aodingplayer;

import android.content.Context;
import android.util.Log;

public class PlayerConfig {
    private static String machineType = "LCD";
    private static boolean isSync = false;  //同步播放标志
    public static int m_PlayerX = 0;
    public static int m_PlayerY = 0;
    public static int m_PlayerW = 400;
    public static int m_PlayerH = 400;
    public static Context context;
    private final static String PlayCorePath = "/sdcard/nova/viplex_terminal/cache/PlayerCore";

    public static String getMachineType() {
        return machineType;
    }

    public static void setMachineType(String machineType) {
        Log.d("PlayerConfig","setMachineType :" + machineType );
        PlayerConfig.machineType = machineType;
    }

    //是否同步播放
    public static boolean isIsSync() {
        return isSync;
    }

    public static void setIsSync(boolean isSync) {
        PlayerConfig.isSync = isSync;
    }

    /**
     * Replaces all four rectangle values at once; until this is called the player sits at 0,0 with
     * a size of 400 by 400.
     */
    public static void setRect(int x,int y,int w,int h){
        m_PlayerX = x;
        m_PlayerY = y;
        m_PlayerW = w;
        m_PlayerH = h;
    }

    /**
     * Every NTP and zone call goes to the one shared NtpUtil instance, so start, stop and zone
     * changes act on the same object.
     */
    public static void startNtp(String addr) {
        NtpUtil.getSingleton().startNtp(addr);
    }
    public static void stopNtp() {
        NtpUtil.getSingleton().stopNtp();
    }
    public static void setTimeZone(String timezone){
        NtpUtil.getSingleton().setZone(timezone);
    }
    public static void startPlayer(String workingDir){

    }
    public static void stopActivity(){

    }
    public static void copyAndInstall(){

    }

    public static void installPlayCore(){

    }
    public static void killPlayerCore(){

    }

    public static void closeScreen(){

    }
}
