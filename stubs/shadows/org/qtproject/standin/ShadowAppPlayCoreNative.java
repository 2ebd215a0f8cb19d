package org.qtproject.standin;

import org.qtproject.aodingplayer.PlayCoreNative;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of org.qtproject.aodingplayer.PlayCoreNative: each call is printed
 * and kept by NativeCalls.
 */
@Implements(PlayCoreNative.class)
public class ShadowAppPlayCoreNative {
    @Implementation
    protected void startPlay(String srcDir) {
        NativeCalls.record("aodingplayer.PlayCoreNative.startPlay", srcDir);
    }

    @Implementation
    protected void stopPlay() {
        NativeCalls.record("aodingplayer.PlayCoreNative.stopPlay");
    }
}
