/*
 * Robolectric shadow replacing the shown native callbacks of QtAndroidMediaPlayer with
 * NativeCalls.record under their bare method names, so nothing reaches Qt Multimedia.
 */
package org.qtproject.standin;

import org.qtproject.qt5.android.multimedia.QtAndroidMediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Qt Multimedia's native side of QtAndroidMediaPlayer: each callback is printed and
 * kept by NativeCalls.
 */
@Implements(QtAndroidMediaPlayer.class)
public class ShadowQtAndroidMediaPlayer {
    @Implementation
    protected void onStateChangedNative(int state, long id) {
        NativeCalls.record("onStateChangedNative", state, id);
    }

    @Implementation
    protected void onBufferingUpdateNative(int percent, long id) {
        NativeCalls.record("onBufferingUpdateNative", percent, id);
    }

    @Implementation
    protected void onProgressUpdateNative(int progress, long id) {
        NativeCalls.record("onProgressUpdateNative", progress, id);
    }

    @Implementation
    protected void onDurationChangedNative(int duration, long id) {
        NativeCalls.record("onDurationChangedNative", duration, id);
    }

    @Implementation
    protected void onErrorNative(int what, int extra, long id) {
        NativeCalls.record("onErrorNative", what, extra, id);
    }

    @Implementation
    protected void onInfoNative(int what, int extra, long id) {
        NativeCalls.record("onInfoNative", what, extra, id);
    }

    @Implementation
    protected void onVideoSizeChangedNative(int width, int height, long id) {
        NativeCalls.record("onVideoSizeChangedNative", width, height, id);
    }
}
