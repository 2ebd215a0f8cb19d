/*
 * Starts NovaActivity once the device has booted. On the boot-completed broadcast it waits two
 * seconds, then launches the activity in a new task. Any other action is only logged.
 */
package org.qtproject.aodingplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	final String CLASS_NAME = "BootBroadcastReceiver";
	final static String action_boot = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(CLASS_NAME, "recv broacast, action = " + intent.getAction());
		if(intent.getAction().equals(action_boot)) {
			try {
				Log.i(CLASS_NAME, "recv broacast, ready sleep");
				// The two-second wait blocks the thread running onReceive. An interrupt cuts the
				// wait short, and the launch still goes ahead.
				Thread.sleep(2*1000);
				Log.i(CLASS_NAME, "recv broacast, after sleep ");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Intent mainStartActivityIntent = new Intent(context, NovaActivity.class);
	    	//从非Activity的Context启动需要NEW_TASK标志
	    	mainStartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i(CLASS_NAME, "startActivity");
	    	context.startActivity(mainStartActivityIntent);
		}
	}
}
