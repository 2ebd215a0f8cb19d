/*
 * Reacts to storage broadcasts: a mount starts playback from the mounted path, and an unmount
 * stops playback. Both go through one native play core instance shared by all receivers. Each
 * action runs on a new thread that first sleeps 3 seconds, so onReceive returns without waiting,
 * and an interrupted sleep skips the call.
 */
package org.qtproject.aodingplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import nova.android.playercore.PlayCoreNative;

public class USBBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "USBBroadcastReceiver";
    static final String action_mount = "android.intent.action.MEDIA_MOUNTED";
    static final String action_removed = "android.intent.action.MEDIA_REMOVED";
    static final String action_unmount = "android.intent.action.MEDIA_UNMOUNTED";
    private static PlayCoreNative playcore = new PlayCoreNative();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "recv broacast, action = " + intent.getAction());
        if (intent.getAction().equals(action_mount)) {
            final String mountPath = intent.getData().getPath();

            Log.d(TAG,"mountPath = " + mountPath);

            // A mount is ignored while NovaActivity is not running, and no playback thread starts.
            if(!NovaActivity.isRunning){
                Log.d(TAG,"isRunning = " + NovaActivity.isRunning);
                return;
            }
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                        playcore.startPlay(mountPath);
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        } else if (intent.getAction().equals(action_unmount)) {

            // Unmount has no running check, so stopPlay is sent even when the activity is not
            // running.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                        playcore.stopPlay();
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        } else  if (intent.getAction().equals(action_unmount)){

        }
    }
}
