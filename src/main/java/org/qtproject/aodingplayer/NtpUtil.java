/*
 * Keeps the device clock in step with an NTP server and sets the time zone. startNtp resolves the
 * server and gives TimerUtil a task that fetches the time, waits for the next whole second, and
 * sets the system and hardware clocks through root shell commands. A repeat call with the same
 * server while started only logs; a different server cancels the old timer first. init must run
 * before setZone.
 */
package org.qtproject.aodingplayer;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NtpUtil {
	private static NtpUtil instance = null;
	/**
	 * Creates the single instance lazily. The second null check inside the lock keeps two racing
	 * threads from each creating one.
	 */
	public static NtpUtil getSingleton() {
		if (instance == null) {
			synchronized (NtpUtil.class) {
				if (instance == null) {
					instance = new NtpUtil();
				}
			}
		}
		return instance;
	}
	private Context m_context;
	private AlarmManager mAlarmManager = null;
	private TimerUtil timer = null;
	NTPUDPClient ntpClient = null;
	InetAddress timeServerAddress = null;
	private boolean started = false;
	private String timeServerUrl = "";
	
	public void init(Context context) {
		m_context = context;
	}
	
	public void startNtp(String server) {
		if (!started || !timeServerUrl.equals(server)) {
			//stop old timer
			stopNtp();
			timeServerUrl = server;
			Log.d("NtpUtil", "startNtp:" + server);
			
			if (timer == null) {
				timer = new TimerUtil();
			}
			// The client is created once and reused. Each request waits at most 10 seconds for a
			// reply.
			if (ntpClient == null) {
				ntpClient = new NTPUDPClient();
				ntpClient.setDefaultTimeout(10000);
			}
			try {
				timeServerAddress = InetAddress.getByName(server);
			} catch (UnknownHostException e1) {
				// By this point the old timer is already cancelled and timeServerUrl holds the new
				// name. Because started is false, the next call with the same server tries again.
				started = false;
				e1.printStackTrace();
				return;
			}
			
			started = true;
			timer.startTimer(new Runnable() {
				@Override  
		        public void run() {
					TimeInfo timeInfo;
					try {
						timeInfo = ntpClient.getTime(timeServerAddress);
						long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();// 获取服务器时间
						if (returnTime > 3) {
							// 等到下一个整秒再设置时间
							String fullTimeStr = Long.toString(returnTime);
							// The last three decimal digits are the milliseconds. A time ending in
							// 123 gives a diff of 877, so returnTime moves to the next whole
							// second and the thread sleeps until then. A time ending in 000 adds a
							// full second.
							String ms = fullTimeStr.substring(fullTimeStr.length()-3);
							long msInt = Long.parseLong(ms);
							returnTime += 1000 - msInt;
							long diff = 1000 - msInt;
							Log.d("Ntpdate diff:", "" + diff);
							try {
								Thread.sleep(diff);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy.ss");
								Log.d("Ntpdate 7.0:", sdf.format(new Date(returnTime)));
								DeviceOp.execSuCmd("date " + sdf.format(new Date(returnTime)) + " set" + "\n");
								// hwclock -u -w copies the newly set system time into the hardware
								// clock as UTC.
								DeviceOp.execSuCmd("busybox hwclock -uw" + "\n");
						    }else{  
						    	 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HHmmss");
						    	 Log.d("Ntpdate 5.0:", sdf.format(new Date(returnTime)));
						    	 DeviceOp.execSuCmd("/system/bin/date -s " + sdf.format(new Date(returnTime)) + "\n");
								 DeviceOp.execSuCmd("busybox hwclock -uw" + "\n");
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
		        }
		    }, 0, 60000);
		}
		else {
			Log.d("NtpUtil", "timeServerUrl:" + timeServerUrl);
			Log.d("NtpUtil", "server:" + server);
		}
	}
	
	public void stopNtp() {
		started = false;
		if (timer != null) {
			timer.cancelTimer();
		}
	}
	
	public void setZone(String timeZone) {
		Log.d("NtpUtil", "setZone:" + timeZone);
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		}
		mAlarmManager.setTimeZone(timeZone);
	}
}
