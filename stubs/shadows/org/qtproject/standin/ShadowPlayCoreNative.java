/*
 * Robolectric shadow that replaces each shown native PlayCoreNative method with NativeCalls.record
 * under a PlayCoreNative.-prefixed name, so calls are printed and kept and nothing reaches a
 * player.
 */
package org.qtproject.standin;

import nova.android.playercore.PlayCoreNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native player core behind nova.android.playercore.PlayCoreNative: each call is
 * printed and kept by NativeCalls.
 */
@Implements(PlayCoreNative.class)
public class ShadowPlayCoreNative {
    @Implementation
    protected void init(String configPath, String logPath) {
        NativeCalls.record("PlayCoreNative.init", configPath, logPath);
    }

    @Implementation
    protected void createPlayer() {
        NativeCalls.record("PlayCoreNative.createPlayer");
    }

    @Implementation
    protected void destoryPlayer() {
        NativeCalls.record("PlayCoreNative.destoryPlayer");
    }

    @Implementation
    protected void startPlay(String MediaInfo) {
        NativeCalls.record("PlayCoreNative.startPlay", MediaInfo);
    }

    @Implementation
    protected void stopPlay() {
        NativeCalls.record("PlayCoreNative.stopPlay");
    }

    @Implementation
    protected void pausePlay() {
        NativeCalls.record("PlayCoreNative.pausePlay");
    }

    @Implementation
    protected void resumePlay() {
        NativeCalls.record("PlayCoreNative.resumePlay");
    }

    @Implementation
    protected void setSyncPlay(boolean isSync) {
        NativeCalls.record("PlayCoreNative.setSyncPlay", isSync);
    }

    @Implementation
    protected void setGroupId(int globalId) {
        NativeCalls.record("PlayCoreNative.setGroupId", globalId);
    }

    /**
     * Recorded as, for example, PlayCoreNative.setRect(0, 0, 1920, 1080), the exact string
     * NativeCalls.await matches.
     */
    @Implementation
    protected void setRect(int left, int top, int width, int height) {
        NativeCalls.record("PlayCoreNative.setRect", left, top, width, height);
    }

    @Implementation
    protected void setSpotType(String spotType) {
        NativeCalls.record("PlayCoreNative.setSpotType", spotType);
    }

    @Implementation
    protected void startSpot(String spotParam) {
        NativeCalls.record("PlayCoreNative.startSpot", spotParam);
    }

    @Implementation
    protected void stopSpot() {
        NativeCalls.record("PlayCoreNative.stopSpot");
    }

    @Implementation
    protected void updateMultiPart(String param) {
        NativeCalls.record("PlayCoreNative.updateMultiPart", param);
    }

    @Implementation
    protected void writeNativeLog(int level, String logStr) {
        NativeCalls.record("PlayCoreNative.writeNativeLog", level, logStr);
    }
}
