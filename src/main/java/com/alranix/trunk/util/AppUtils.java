/*
 * Static helpers used across the app: encoding a Bitmap to PNG bytes, formatting numbers to one
 * decimal, reading the package version code, pruning downloaded APKs, checking processes and the
 * network, toggling fullscreen by orientation, testing for an ARM ABI, launching the package
 * installer, and mapping an index to a package name. The methods share no state, and each works
 * only on its arguments, the Context it is handed or build constants. FileUtil supplies the APK
 * directory and turns a file into a Uri the installer can open.
 */
package com.alranix.trunk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class AppUtils {

    /**
     * Compresses into an in-memory stream and returns its bytes. When recycle is true the bitmap
     * is recycled after compress, so callers must not draw it again. PNG is lossless, so the
     * quality value 90 does not change the output.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        if (recycle) {
            bitmap.recycle();
        }

        // The bytes are copied out before close, and closing a ByteArrayOutputStream has no effect
        // on them.
        byte[] dataBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataBytes;
    }

    /**
     * 格式化小数
     *
     * @param num 要格式化的小数
     */
    public static String formatDecimal(double num) {
        // "#.#" keeps at most one fraction digit and drops a trailing zero: 3.14 gives "3.1", 2.0
        // gives "2" and 7.96 gives "8".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(num);
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package manager reports the app's own package as not found, so callers
        // should treat 0 as unknown.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Deletes each APK in the APK directory named quqi_app_v_<version>.apk, except the one built
     * from latestVersion. For example, with "2.1", quqi_app_v_2.0.apk is removed and
     * quqi_app_v_2.1.apk is kept. Files that do not follow that pattern are left alone.
     */
    public static void deleteOldApks(String latestVersion) {
        String dirPath = FileUtil.getApkDir();
        if (dirPath == null) return;

        File dir = new File(dirPath);
        if (!dir.exists()) return;
        for (File file : dir.listFiles()) {
            String fileName = file.getName();
            if (fileName.startsWith("quqi_app_v_") && fileName.endsWith(".apk")) {
                String latest = "quqi_app_v_" + latestVersion + ".apk";
                if (!latest.equals(fileName)) {
                    file.delete();
                }
            }
        }
    }

    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++){
            // The process name must equal packageName exactly, so processes whose names only
            // extend it do not count.
            if(procInfos.get(i).processName.equals(packageName)) {
                QuqiLog.log("quqi", "isAppAlive: the " + packageName + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the current Configuration: landscape sets FLAG_FULLSCREEN to hide the status bar, and
     * any other orientation clears it.
     */
    public static void applyFullscreenFlag(Configuration configuration, Window window) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            QuqiLog.log("quqi", "onConfigurationChanged: 现在是横屏.........");
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            QuqiLog.log("quqi", "onConfigurationChanged: 现在是竖屏..........");
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isArmCpu() {
        // Both "armeabi-v7a" and "arm64-v8a" contain "arm", so 32-bit and 64-bit ARM pass, while
        // "x86_64" does not.
        String abi = Build.CPU_ABI.toLowerCase();
        if(abi.contains("arm")){
            return true;
        }
        return false;
    }

    /**
     * NEW_TASK lets a non-Activity context start the installer, and the grant flags let the
     * installer read the Uri that FileUtil builds for the APK.
     */
    public static void installApk(Context context, String apkPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(FileUtil.getFileUri(context, new File(apkPath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise it returns whether the active network is connected.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) return false;
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) return false;
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return (null != network) ? (network.isConnected()) : false;
    }


    /**
     * Indexes 0 to 2 map to fixed package names; any other index returns an empty string, not
     * null.
     */
    public static String getAppPackage(int appIndex){
        String appPackage = "";
        switch (appIndex) {
            case 0:
                appPackage = "com.alranix.quqioffice";
                break;
            case 1:
                appPackage = "com.alranix.quqibg";
                break;
            case 2:
                appPackage = "com.alranix.task";
                break;
            default:
                break;
        }
        return appPackage;
    }
}
