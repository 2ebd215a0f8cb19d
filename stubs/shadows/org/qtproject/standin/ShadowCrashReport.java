package org.qtproject.standin;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Bugly's crash service, which can't be reached here: nothing is sent anywhere; the
 * app id and user id given are printed and kept.
 */
@Implements(CrashReport.class)
public class ShadowCrashReport {
    private static String userId;

    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean isDebug) {
        System.out.println("Bugly stand-in: initCrashReport " + appId + ", debug " + isDebug);
    }

    @Implementation
    protected static void setUserId(String id) {
        userId = id;
        System.out.println("Bugly stand-in: setUserId " + id);
    }

    public static String getUserId() {
        return userId;
    }
}
