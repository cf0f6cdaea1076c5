/*
 * Holds app-wide settings as static fields: fixed path, file-name and version constants, plus
 * mutable flags that any code can read or change. It also has a helper that reports whether this
 * app's own process is not running in the foreground. The flags are plain static fields with no
 * synchronization, so the last write from any thread wins.
 */
package com.example.icatchplayerlibrary;

import android.app.ActivityManager;
import android.content.Context;

import icatch.AppLog;

import java.util.List;

/**
 * The <code>AppInfo</code> class define the app info parameters.
 */

public class AppInfo {
    public static final String EULA_VERSION = "1.1";
    public static final String DOWNLOAD_PATH = "/DCIM/QSLyCamera/";
    public static final String AUTO_DOWNLOAD_PATH = "/DCIM/GoLiveCam/";
    public static boolean disableAudio = false;
    public static boolean isSupportBroadcast = false;
    public static boolean isSupportSetting = false;
    public static boolean isSupportAutoReconnection = false;
    public static boolean isSdCardExist = true;
    public static boolean isDownloading = false;
    public static final String PROPERTY_CFG_DIRECTORY_PATH = "/SportCamResoure/";
    public static final String PROPERTY_CFG_FILE_NAME = "netconfig.properties";
    public static final String STREAM_OUTPUT_DIRECTORY_PATH = "/SportCamResoure/Raw/";
    public static final String UPDATEFW_FILENAME = "/SportCamResoure/tactacam50.BRN";

    public static boolean autoDownloadAllow = false;//auto switch download videos to phone
    public static float autoDownloadSizeLimit = 1.0f;

    public static final String SDK_LOG_DIRECTORY_PATH = "/IcatchSportCamera_SDK_Log";
    public static final String FILE_GOOGLE_TOKEN = "file_googleToken.dat";
    public static final String APP_VERSION = "R1.4.14_beta3_3";// 设置当前版本号
    public static boolean youtubeLive = false;
    public static boolean displayDecodeTime = false;//显示decode time
    public static boolean saveSDKLog = false;

    /**
     * Scans the running processes for the one whose name equals this package's name. That entry's
     * importance decides the answer: any value other than IMPORTANCE_FOREGROUND, such as visible
     * or service, counts as being in the background.
     */
    public static boolean isAppSentToBackground(Context ctx) {
        final ActivityManager am = (ActivityManager) ctx.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; in that case, and when no process matches,
        // control falls through to the false result below.
        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo task : tasks) {
                // Only the first matching entry matters, because both branches return at once.
                if (task.processName.equals(ctx.getPackageName())) {
                    if (task.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        AppLog.d("TAG", "isAppSentToBackground: true");
                        return true;
                    } else {
                        AppLog.d("TAG", "isAppSentToBackground: false");
                        return false;
                    }
                }
            }
        }
        // With no matching process found, the app is treated as not in the background.
        AppLog.d("TAG", "isAppSentToBackground: false");
        return false;
    }
}
