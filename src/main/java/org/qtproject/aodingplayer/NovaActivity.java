/*
 * Main Qt activity of the player. onCreate wires up the native play core, keeps the window full
 * screen and awake, and hands the application context to PlayerConfig, NtpUtil and DeviceOp. It
 * then starts crash reporting and, after the Qt base is created, a thread that sends a UDP login
 * to loopback port 16667 followed by a heartbeat every second. The loop runs until isStop is set,
 * either by onDestroy, which also closes the socket, or by the back key, which sends logout and
 * exits the process. Unless the release is 5.1.1, another thread plays from the first removable
 * volume found.
 */
package org.qtproject.aodingplayer;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nova.android.playercore.PlayCoreManager;
import nova.android.playercore.PlayCoreNative;

import org.qtproject.qt5.android.bindings.QtActivity;

public class NovaActivity extends QtActivity {

    private static final String TAG = "NovaActivity";
    /**
     * Application context saved in onCreate. getContext returns null until the first onCreate has
     * run.
     */
    private static Context context;

    /**
     * Set true in onCreate. No code here sets it back to false.
     */
    public static boolean isRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The play core gets its native and callback objects before init runs. All of this happens
        // before super.onCreate starts the Qt side.
        PlayCoreManager.getInstance().setPlayCoreNative(new PlayCoreNative());
        PlayCoreManager.getInstance().setPlayCoreAndroidCallback(new PlayCoreAndroidCallbackImpl());
        PlayCoreManager.getInstance().setPlayCoreNativeCallback(new PlayCoreNativeCallbackImpl());
        PlayCoreManager.getInstance().init(getApplicationContext(), new File(getFilesDir(), "xcrash").getPath());

        context = getApplicationContext();
        //全屏，隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕亮（可选），可以防止屏幕休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PlayerConfig.context = getApplicationContext();
        // NtpUtil keeps this context for setZone, which fetches the AlarmManager from it.
        NtpUtil.getSingleton().init(getApplicationContext());

        // properties must exist before getBuildVersion is called, because that method loads into
        // it.
        properties = new Properties();
        getBuildVersion();

        context.registerComponentCallbacks(new LoggingComponentCallbacks());

        System.out.println("NovaActivity onCreate");
        isRunning = true;
        Log.i(TAG, "isRunning is :" + isRunning);

        //第三个参数为SDK调试模式开关，调试模式的行为特性如下：
        //输出详细的Bugly SDK的Log；
        //每一条Crash都会被立即上报；
        //自定义日志将会在Logcat中输出。
        //建议在测试阶段建议设置成true，发布时设置为false。
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APP_ID, false);
        // Runs before super.onCreate, so DeviceOp calls made from the Qt side find the context
        // already set.
        DeviceOp.init(context);
        PackageUtil.monitorIsInstalled = PackageUtil.checkPackInfo(this, "com.nova.vplayerstartmonito");
        super.onCreate(savedInstanceState);

        // Started after super.onCreate. The thread itself waits 300 ms before it creates the
        // socket.
        loginAndHeartbeat();
        SystemInfo systemInfo = new SystemInfo();

        String deviceversion = Build.VERSION.RELEASE;
        Log.i(TAG, "The version is :" + deviceversion);
        // 获取U盘路径并播放
        if (deviceversion.equals("5.1.1")) {
            Log.i(TAG, "The version is 5.1.1 ");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> udiskPaths = getUDiskPaths();
                    if (udiskPaths.size() > 0) {
                        Log.i(TAG, "The Udisk path is :" + udiskPaths.get(0));
                        try {
                            // Waits 20 seconds and then plays only the first removable path. An
                            // interrupt silently abandons playback. The PlayCoreNative used here
                            // is a new object, separate from the one given to PlayCoreManager.
                            Thread.sleep(20000);
                            PlayCoreNative playCoreNative = new PlayCoreNative();
                            playCoreNative.startPlay(udiskPaths.get(0));
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }).start();
        }

        // 以设备SN作为Bugly的用户ID
        String SN = systemInfo.getSN();
        CrashReport.setUserId(SN);
    }

    /**
     * volatile so that the heartbeat thread sees a stop set from onDestroy or from the logout
     * thread.
     */
    private volatile boolean isStop = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the base class, so the default back handling does not run. Instead
        // logout ends the process about 500 ms later. Every other key goes to QtActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            System.out.println("按下了back键   onKeyDown() send logout，500ms after System.exit(0)");
            logout();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    public void getScreenRealHeight() {
        System.out.println("getScreenRealHeight");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // getRealMetrics is reached by reflection. It gives the full display size, including
            // the space used by system bars, and the result goes into the static
            // SystemInfo.PHONEWIDTH and PHONEHEIGHT. On failure those fields keep their earlier
            // values.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            SystemInfo.PHONEWIDTH = metrics.widthPixels;
            SystemInfo.PHONEHEIGHT = metrics.heightPixels;
            System.out.println("getHasVirtualKey PHONEWIDTH:" + metrics.widthPixels);
            System.out.println("getHasVirtualKey PHONEHEIGHT:" + metrics.heightPixels);
        } catch (Exception e) {
            System.out.println("getHasVirtualKey Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied on every focus change, because the system clears these hide flags when the
        // bars are brought back. The real screen size is then read again.
        Window window = getWindow();
        //隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | //认为navbar位置保持不变
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | //配合上行效果，Activity的布局会扩大，占据了navbar的空间
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //使activity的布局不会受状态栏的影响
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏navbar，获得整个屏幕
                                                View.SYSTEM_UI_FLAG_IMMERSIVE | //沉浸模式
                                                View.SYSTEM_UI_FLAG_FULLSCREEN //同时隐藏状态栏
        );
        getScreenRealHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //隐藏导航栏
        Window window = getWindow();
        // The same flags are set on every touch, so a touch that revealed the bars hides them
        // again. The event itself is passed on unchanged.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | //认为navbar位置保持不变
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | //配合上行效果，Activity的布局会扩大，占据了navbar的空间
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | //使activity的布局不会受状态栏的影响
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏navbar，获得整个屏幕
                                                View.SYSTEM_UI_FLAG_IMMERSIVE | //沉浸模式
                                                View.SYSTEM_UI_FLAG_FULLSCREEN //同时隐藏状态栏
        );
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("-- onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("-- onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The heartbeat loop and its socket end with this activity.
        isStop = true;
        // socket can still be null if the login thread has not created it yet, hence the check.
        if (socket != null) {
            socket.close();
        }
        System.out.println("-- onDestroy()");
    }

    public static Context getContext() {
        return context;
    }

    //udp发送登陆与心跳包
    DatagramSocket socket = null;
    /**
     * Both fields are set on the login thread and read by logout and onDestroy.
     */
    InetAddress serverAddress = null;

    private void loginAndHeartbeat(){
        System.out.println("开始 loginAndHert");
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pauses 300 ms before setup. A socket that already exists is reused.
                        Thread.sleep(300);
                        if(socket == null) {
                            System.out.println("绑定 16666 端口");
                            // The no-argument DatagramSocket binds to any free local port. Only
                            // the destination port, 16667, is fixed.
                            socket = new DatagramSocket();
                        }
                        System.out.println("udp 使用回环地址 : 127.0.0.1");
                        serverAddress = InetAddress.getByName("127.0.0.1");
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    byte[] login = "login".getBytes();
                    DatagramPacket packet = new DatagramPacket(login, login.length, serverAddress, 16667);
                    System.out.println("发送给 16667 端口，被monitor服务监听");
                    try {
                        socket.send(packet);
                        System.out.println("socket.send:" + "login" + "," + "登录后300ms，每隔1s发送一次心跳包");
                        Thread.sleep(300);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }

                    // Each heartbeat is followed by a 1000 ms sleep, so the period is about one
                    // second plus the send time. An exception is printed and the loop continues,
                    // checking isStop again. Once isStop is true, at most one more heartbeat is
                    // sent.
                    while (isStop == false) {//是否停止标志
                        try {
                            byte[] heartbeat = "hertbeat".getBytes();
                            DatagramPacket heartbeatPacket = new DatagramPacket(heartbeat, heartbeat.length, serverAddress, 16667);
                            socket.send(heartbeatPacket);
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    //登出发送
    private void logout() {
        System.out.println("退出 NovaActivity");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Stops the heartbeat loop. "logout" is then sent if the login thread has made
                    // its socket, and the process exits 500 ms later so the packet can go out first.
                    isStop = true;
                    byte[] logout = "logout".getBytes();
                    DatagramPacket logoutPacket = new DatagramPacket(logout, logout.length, serverAddress, 16667);
                    if (socket != null) {
                        socket.send(logoutPacket);
                        System.out.println("socket.send:" + "logout");
                    }
                    Thread.sleep(500);
                    // Ends the whole process directly rather than finishing the activity. The
                    // heartbeat loop has already been stopped through isStop.
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private Properties properties;
    private void getBuildVersion() {
        try {
            // Environment.getRootDirectory is the system partition, so this reads its build.prop.
            // A missing or unreadable file leaves properties empty, and the board value falls back
            // to "".
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SystemInfo.SYSTEM_BUILDVERSION = properties.getProperty("ro.build.signway.board", "");
        System.out.println("ro.build.signway.board:" + SystemInfo.SYSTEM_BUILDVERSION);
    }

    // 获取UDisk的路径
    public List<String> getUDiskPaths() {
        List<String> result = new ArrayList<>();
        // getSystemService(Class) and getStorageVolumes are there from Android 7.0 (API 24) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return result;
        }
        StorageManager storageManager = getSystemService(StorageManager.class);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        for (StorageVolume vl : volumes) {
            // Keeps only non-null removable volumes, in the order StorageManager lists them.
            // onCreate plays the first one.
            if (vl != null && vl.isRemovable()) {
                try {
                    // getPath is reached by reflection. A volume whose path cannot be read is
                    // skipped.
                    Method getPath = vl.getClass().getDeclaredMethod("getPath");
                    getPath.setAccessible(true);
                    String path = (String) getPath.invoke(vl);
                    result.add(path);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Registered on the application context in onCreate. Each callback only prints the event.
     */
    public static class LoggingComponentCallbacks implements ComponentCallbacks2 {
        @Override
        public void onTrimMemory(int level) {
            System.out.println("-- onTrimMemory(), level = " + level);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            System.out.println("-- onConfigurationChanged()");
        }

        @Override
        public void onLowMemory() {
            System.out.println("-- onLowMemory()");
        }
    }
}
