/*
 * Answers package questions for the player app on the device: whether a package is installed,
 * whether the player process is running, the version codes of this app and of the player package,
 * and a root force-stop of a package. Lookups go through PackageManager and ActivityManager
 * obtained from the passed Context. Failed lookups are printed and reported as false or 0 rather
 * than thrown. The static monitorIsInstalled flag is the only state, exposed through
 * getMonitorIsInstalled.
 */
package org.qtproject.aodingplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PackageUtil {
    /**
     * Starts false; callers read it through getMonitorIsInstalled.
     */
    public static boolean monitorIsInstalled=false;
    /**
     * 检查程序是否安装
     */
    public static  boolean checkPackInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, so packageInfo
            // stays null and the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }//getPackageManager()是应用程序的管家，来管理应用程序。
        return packageInfo != null;
    }
    /**
     * 检查程序是否运行
     */
    public static  boolean isRunning(Context context,String packageName){
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        // Returns true on the first running process named as the player package, and false if none
        // matches.
        for (ActivityManager.RunningAppProcessInfo rai : list) {
            if(rai.processName.equals("nova.priv.terminal.player"))
                return true;
        }
        return false;
    }

    /**
     * 强制关闭指定进程
     */
    public static void killProcess(String packageName) {
        String command = null;
        OutputStream out = null;

        try {
            // The trailing newline makes the su shell run the command as soon as it reads the
            // line.
            command = "am force-stop " + packageName + " \n";
            // If su cannot be started, exec throws IOException, which is printed, and the method
            // returns without stopping anything.
            java.lang.Process localProcess = Runtime.getRuntime().exec("su");
            out = localProcess.getOutputStream();
            out.write(command.getBytes());
            // The shell process is not waited on, so the stop may complete after this method
            // returns.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getMonitorIsInstalled() {
        return monitorIsInstalled;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            System.out.println(" getVersionCode" + packageInfo.versionCode);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 when the lookup of this app's own package fails.
        return versionCode;
    }
    public static int getPlayerVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo>  pinfo = pm.getInstalledPackages(0);
        for(PackageInfo pi  : pinfo){
            if(pi.packageName.equals("nova.priv.terminal.player")){
                System.out.println(" getPlayerVersionCode" + pi.versionCode);
                return pi.versionCode;
            }
        }
        // 0 also means the player package was not found among installed packages.
        return 0;
    }
}
