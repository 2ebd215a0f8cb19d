package org.qtproject.standin;

import org.qtproject.qt5.android.multimedia.Android4KMediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of Android4KMediaPlayer: each callback is printed and kept by
 * NativeCalls.
 */
@Implements(Android4KMediaPlayer.class)
public class ShadowAndroid4KMediaPlayer {
    @Implementation
    protected static void onMediaCompletionNative(int m_thiz) {
        NativeCalls.record("onMediaCompletionNative", m_thiz);
    }

    @Implementation
    protected void onErrorNative(int m_thiz) {
        NativeCalls.record("Android4KMediaPlayer.onErrorNative", m_thiz);
    }

    @Implementation
    protected void onPlayingNative(int m_thiz) {
        NativeCalls.record("onPlayingNative", m_thiz);
    }
}
