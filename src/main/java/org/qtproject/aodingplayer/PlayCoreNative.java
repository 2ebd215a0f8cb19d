/*
 * Declares the native start and stop playback calls; their bodies must come from native code
 * loaded at run time.
 */
package org.qtproject.aodingplayer;

public class PlayCoreNative {

    //开始播放
    public native void startPlay(String srcDir);

    //停止播放
    public native void stopPlay();
}
