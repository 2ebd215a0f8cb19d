package org.qtproject.aodingplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdbBootBroadcastReceiver extends BroadcastReceiver
{
    final String CLASS_NAME = "AdbBootBroadcastReceiver";
    final static String action_ADB = "android.intent.action.BROADCAST_FORM_ADB";
    /**
     * Static, so every receiver instance shares the last "login" extra received; it stays "" until
     * a matching broadcast with that extra arrives.
     */
    static String broadCastString = "";

    public String getBroadCastRecviverMsg() {
        return broadCastString;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i(CLASS_NAME, "recv broacast, action = " + intent.getAction());
        if(intent.getAction().equals(action_ADB)) {
            String content = intent.getStringExtra("login");
            if (content == null) {
                return;
            }
            Log.i(CLASS_NAME, content);
            broadCastString = content;
        }
    }
}
