/*
 * Reports device facts. Screen height, width and build version come from public static fields that
 * other code fills in (0, 0 and empty until then). The device name comes from Build.DEVICE, and
 * the serial number from getprop run as a child process. The instance getters only read these, so
 * every SystemInfo object returns the same values.
 */
package org.qtproject.aodingplayer;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfo {

    static public String CLASS_NAME = "SystemInfo";
    public static int PHONEHEIGHT;
    public static int PHONEWIDTH;
    public static String SYSTEM_BUILDVERSION = "";

    public int getHeight(){
        return  PHONEHEIGHT;
    }


    public int getWidth() {
        return PHONEWIDTH;
    }


    public String getDevice() {
        return Build.DEVICE;
    }

    public String getBuildVersion() {
        return SYSTEM_BUILDVERSION;
    }

    public String getSN(){
        // The raw command output, including any trailing newline, is what gets measured: output of
        // "abc\n" is 4 characters, under 5, so the second property is tried. The second result is
        // returned even if it is also empty.
        String sn = execCmd("getprop ro.boot.serialno");
        System.out.println("SystemInfo getSN:"+sn);
        if(TextUtils.isEmpty(sn)||sn.length()<5) //避免SN获取错误出现的字符串
        {
            sn = execCmd("getprop ro.serialno");
            System.out.println("SystemInfo getSN2:"+sn);
        }
        return sn;
    }

    /**
     * Runs the command directly without a shell and returns its whole standard output. IO failure
     * or interruption is rethrown as an unchecked RuntimeException.
     */
    private String execCmd(String cmd)
    {
        try {
            //执行cmd命令，返回一个Process对象
            Process process = Runtime.getRuntime().exec(cmd);
            //获取命令行的返回信息
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream() ));
            char[] buffer = new char[4096];

            StringBuffer log = new StringBuffer();
            int read;
            //循环读取，不断的追加到 log 里面
            while ((read=bufferedReader.read(buffer)) > 0){
                log.append(buffer,0,read);
            }
            //释放资源
            bufferedReader.close();
            //等待子进程执行结束再往下走
            process.waitFor();

            return log.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
