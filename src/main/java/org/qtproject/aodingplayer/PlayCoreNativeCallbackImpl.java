/*
 * Implements the player core's native callback for the host app. It answers size queries by
 * reading the media files on disk. It writes state, buffer-size, play-log and error reports to the
 * Android log under one tag. It ends the whole process when the exit request arrives.
 * PlayCoreHostTest registers it on PlayCoreManager, and the core's PlayerConfig then reaches these
 * methods through it.
 */
package org.qtproject.aodingplayer;

import android.media.MediaMetadataRetriever;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import nova.android.playercore.IPlayCoreNativeCallback;

/**
 * Answers the play core's calls to the host: file sizes and video sizes from the files themselves,
 * reports written to the log, and the watchdog's exit request.
 */
class PlayCoreNativeCallbackImpl implements IPlayCoreNativeCallback {

    private static final String TAG = "PlayCoreNativeCallback";

    PlayCoreNativeCallbackImpl() {

    }

    //本机不提供实时媒体地址
    @Override
    public String getRTMedia() throws RemoteException {
        return "";
    }

    @Override
    public void setSpotState(int state) throws RemoteException {
        Log.i(TAG, "setSpotState " + state);
    }

    @Override
    public void setInitState(int state) throws RemoteException {
        Log.i(TAG, "setInitState " + state);
    }

    @Override
    public int getMediaSize(String path) throws RemoteException {
        // File.length gives 0 for a path that does not exist, so a missing file reports size 0
        // instead of throwing; PlayCoreHostTest expects 1234 for a file of 1234 bytes.
        return (int) new File(path).length();
    }

    @Override
    public String getVideoWidthAndHeight(String path) throws RemoteException {
        // The retriever is released in finally so it is freed even when setDataSource throws; the
        // two metadata strings are joined with an x, so a width of 1920 and a height of 1080 give
        // 1920x1080.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                    + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRkVideoFrameBufferSize(int size) throws RemoteException {
        Log.i(TAG, "setRkVideoFrameBufferSize " + size);
    }

    @Override
    public void updatePlayLog(String log) throws RemoteException {
        Log.i(TAG, "updatePlayLog " + log);
    }

    @Override
    public void updateCheckError(int errorCode) throws RemoteException {
        Log.i(TAG, "updateCheckError " + errorCode);
    }

    //看门狗发现播放内核无心跳时结束进程
    @Override
    public void processExit() {
        Log.i(TAG, "processExit");
        // System.exit stops the entire process with status 0, not only the play core, so code
        // after this call never runs.
        System.exit(0);
    }
}
