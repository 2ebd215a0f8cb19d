/*
 * Device control helpers for the player, mostly run as root through su. init stores an application
 * context in a static field, and it must run before the brightness, app-start, foreground and
 * asset-copy methods, which all read that field; NovaActivity.onCreate calls it. Shell work takes
 * one of two paths. execSuCmd writes one command to a su process and returns at once, while
 * execSuCmdWaitResult also sends exit and reads the command's standard output back.
 * Caller-supplied paths pass through shellQuote before they reach the shell.
 */
package org.qtproject.aodingplayer;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class DeviceOp {
    public static String TAG = "DeviceOp";
    /**
     * Shared by every instance. It is null until init runs, so methods that use it throw a
     * NullPointerException if they are called earlier.
     */
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context;
    }
    /**
     * 设置屏幕的亮度
     *
     * @param value 0 ~ 100
     */
    public void setBrightness(int value){
        // Maps a 0–100 percentage onto the 0–255 system scale and truncates the result. For
        // example, 50 gives 127.5, stored as 127, and 100 gives 255. Values outside 0–100 are not
        // clamped.
        int adjustValue = (int) (value / 100.0 * 255.0);
        //先保存
        saveScreenBrightness(adjustValue);
        Log.i(TAG, "system setBrightness" + " value: " + value + ", adjustValue:" + adjustValue);
    }

	public void screenShot(String fileName) {
		Log.d(TAG,  "screenShot begin: " + fileName);
		// screencap -p writes a PNG to the given device path. Whatever the command prints is only
		// logged.
		String cmdString = "screencap -p " + shellQuote(fileName);
		String result = execSuCmdWaitResult(cmdString);
		Log.d(TAG,  "execSuCmdWaitResult : " + result);
    }

    public void reboot() {
        execSuCmd("reboot");
    }

    public void silenceInstall(String fullFilePath) {
	    // -r replaces an installed package and -d allows a lower version code. The call returns
	    // before the install finishes and reports no result.
	    String cmdSt = "pm install -r -d " + shellQuote(fullFilePath);
        execSuCmd(cmdSt);
    }

    public String silenceInstallWaitResult(String fullFilePath) {
        String cmdSt = "pm install -r -d " + shellQuote(fullFilePath);
        // Runs the same install as silenceInstall, but blocks until the su shell exits. It returns
        // what pm printed on standard output, or "" if running it failed.
        return execSuCmdWaitResult(cmdSt);
    }

    /**
     * Builds one single-quoted shell word. Each ' inside is closed, escaped and reopened, so a'b
     * becomes 'a'\''b', and spaces or other shell characters stay literal. Null becomes an empty
     * word.
     */
    private static String shellQuote(String arg) {
        if (arg == null) {
            return "''";
        }
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Writes the command plus a newline to su's standard input and then closes it, so the shell
     * gets that one command and then end of input. The method does not wait for the process and
     * never sees its output or exit status. Failures are printed and swallowed. It is static so
     * that NtpUtil can call it without an instance.
     */
    public static void execSuCmd(String cmdSt) {
        DataOutputStream dataOutputStream = null;
        OutputStream outputStream = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            outputStream = process.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            Log.i(TAG, "execSuCmd, cmd = " + cmdSt);
            dataOutputStream.writeBytes(cmdSt + "\n");
            dataOutputStream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private String execSuCmdWaitResult(String cmdSt) {
	    String result = "";
        DataOutputStream dataOutputStream = null;
        OutputStream outputStream = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            outputStream = process.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            Log.i(TAG, "execSuCmd, cmd = " + cmdSt);
            dataOutputStream.writeBytes(cmdSt + "\n");
            dataOutputStream.flush();
            // exit makes the su shell finish after the command, so standard output reaches end of
            // stream and the read loop below can stop. Without it, readLine would keep waiting.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();

            // Only standard output is collected. Anything written to standard error is not part of
            // the result.
            InputStream is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
                Log.d("cmd", buffer + "");
            }
            process.waitFor();
            process.destroy();
            is.close();
            reader.close();
            // result stays "" if anything above throws, so an empty result means either no output
            // or a failure.
            result = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 保存亮度设置状态
     *
     * @param progress 亮度值 0 ~ 255
     */
    private boolean saveScreenBrightness(int progress) {
        // Automatic brightness is switched off before the value is written. The return value is
        // putInt's result.
        setScreenManualMode();
        boolean result = Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        Log.i(TAG, "bt value:" + progress + ", result:" + result);
        return result;
    }

    /**
     * 设置当前屏幕模式为手动模式
     */
    private void setScreenManualMode() {
        ContentResolver resolver = appContext.getContentResolver();
        try {
            // getInt without a default throws SettingNotFoundException if the key is absent. In
            // that case the mode is left as it is, and the brightness write still goes ahead.
            int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i(TAG, "get Mode:" + mode);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Log.i(TAG, "change Mode to manual");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean startApp(String packageName) {
        // This is null when the package is missing or has no launcher activity. Nothing starts
        // then, and the method returns false.
        Intent runAppIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (runAppIntent != null) {
            //从非Activity的Context启动需要NEW_TASK标志
            runAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(runAppIntent);
            Log.i(TAG, "start activity:" + packageName);
            return true;
        }
        Log.e(TAG, "startApp.");
        return false;
    }

    public boolean switchToForeground() {
	    final String packageName = appContext.getPackageName();
        // 查找本应用的任务并移到前台
	    Log.i(TAG, "current packageName =" + packageName);
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks. The first one whose top activity belongs to this app is moved
        // to the front and true is returned; otherwise the result is false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) {
            Log.i(TAG, "packageName :" + rti.topActivity.getPackageName() + "," + "rti.id=" + rti.id);
            if (rti.topActivity.getPackageName().equals(packageName)) {
                activityManager.moveTaskToFront(rti.id, 0);
                Log.i(TAG, "packageName :" + rti.topActivity.getPackageName() + "," + "rti.id=" + rti.id + " move to foreground");
                return true;
            }
        }
        return false;
    }

    public boolean copyAssert2Sdcard(String srcAssetName, String destPath, String destName) {
        try {
            File dir = new File(destPath);
            if (!dir.exists()) { // 如果文件夹不存在
                // mkdir creates only the last directory level. If a parent is missing, opening the
                // output file below throws and the method returns false.
                dir.mkdir(); //创建文件夹
            }
            //输入流
            // An existing file with that name is overwritten. Both streams are closed on failure too.
            try (InputStream inputStream = appContext.getAssets().open(srcAssetName);
                 FileOutputStream fileOutputStream      = new FileOutputStream(dir.getAbsolutePath() +  "/" + destName)) {
                int nread = 0;  //每次读入到buffer中的字节长度
                byte[] buffer = new byte[1024];            //1K
                // Copies in 1 KB chunks until read returns -1. The last chunk can be shorter,
                // which is why only nread bytes are written.
                while ((nread = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, nread);
                }
                fileOutputStream.flush();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
