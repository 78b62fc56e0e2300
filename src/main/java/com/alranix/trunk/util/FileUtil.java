package com.alranix.trunk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.alranix.trunk.MyApplication;
import com.alranix.trunk.callback.FinishListener;
import com.alranix.trunk.filetype.FileIcons;
import com.alranix.trunk.filetype.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * 文件与目录工具：应用的下载、安装包和缓存目录，Uri 与路径的转换，文件名、扩展名和类型。
 */
public class FileUtil {

    private static final String APK_PREFIX = "quqi_app_v_";

    private static File appDir() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDownloadDir() {
        return ensureDir(new File(appDir(), "download"));
    }

    public static String getApkDir() {
        return ensureDir(new File(appDir(), "apk"));
    }

    public static String getApkPath(String version) {
        return joinPath(getApkDir(), APK_PREFIX + version + ".apk");
    }

    /**
     * 下载中的安装包，下载完成后重命名为 getApkPath
     */
    public static String getTempApkPath(String version) {
        return getApkPath(version) + ".tmp";
    }

    public static String getCacheDir() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalCacheDir();
        return ensureDir(dir != null ? dir : context.getCacheDir());
    }

    public static String getCacheImageDir() {
        return ensureDir(new File(getCacheDir(), "image"));
    }

    private static File getTempDir() {
        return new File(getCacheDir(), "temp");
    }

    public static String joinPath(String dir, String name) {
        return dir + File.separator + name;
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 扩展名，不含点；没有扩展名时为空串
     */
    public static String getFileExtension(String fileName) {
        String name = getFileNameFromPath(fileName);
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * 扩展名对应的图标，即文件类型（FileIcons 中的值）
     */
    public static int getFileType(String ext) {
        Integer icon = ext == null ? null : MimeTypes.iconByExtension.get(ext.toLowerCase(Locale.ROOT));
        return icon != null ? icon : FileIcons.defaultIcon;
    }

    public static int getFileIconRes(String fileName) {
        return getFileType(getFileExtension(fileName));
    }

    public static String getMimeType(String ext) {
        String mime = ext == null ? null : MimeTypes.mimeByExtension.get(ext.toLowerCase(Locale.ROOT));
        return mime != null ? mime : "*/*";
    }

    /**
     * Content-Disposition 中的文件名，filename* 优先；没有时为 null
     */
    public static String getFileNameFromDisposition(String disposition) {
        if (TextUtils.isEmpty(disposition)) {
            return null;
        }
        String name = null;
        for (String part : disposition.split(";")) {
            String item = part.trim();
            try {
                if (item.toLowerCase(Locale.ROOT).startsWith("filename*=")) {
                    String value = item.substring("filename*=".length());
                    int quote = value.indexOf("''");
                    return URLDecoder.decode(quote >= 0 ? value.substring(quote + 2) : value, "UTF-8");
                } else if (item.toLowerCase(Locale.ROOT).startsWith("filename=")) {
                    name = URLDecoder.decode(item.substring("filename=".length()).replace("\"", ""), "UTF-8");
                }
            } catch (Exception e) {
                QuqiLog.log("quqi", "getFileNameFromDisposition: " + e.getMessage());
            }
        }
        return name;
    }

    public static void writeResponseToFile(ResponseBody body, String path) throws IOException {
        File file = new File(path);
        ensureDir(file.getParentFile());
        InputStream in = body.byteStream();
        try {
            copy(in, new FileOutputStream(file));
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                ensureDir(new File(destPath).getParentFile());
                copy(in, new FileOutputStream(destPath));
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            QuqiLog.log("quqi", "copyFile: " + e.getMessage());
            return false;
        }
    }

    public static String encodeFileToBase64(String path) {
        try {
            File file = new File(path);
            byte[] data = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                int len;
                while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                    offset += len;
                }
            } finally {
                in.close();
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            QuqiLog.log("quqi", "encodeFileToBase64: " + e.getMessage());
            return null;
        }
    }

    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * @param type 0 图片，1 视频
     */
    public static String createMediaFileName(int type) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date());
        return type == 1 ? "VID_" + time + ".mp4" : "IMG_" + time + ".jpg";
    }

    public static File createMediaFile(int type) {
        String dir = type == 1 ? ensureDir(new File(getCacheDir(), "video")) : getCacheImageDir();
        return new File(dir, createMediaFileName(type));
    }

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 删除 getPathFromUri 为分享来的文件所做的临时副本
     */
    public static void deleteTempFiles() {
        deleteFile(getTempDir());
    }

    /**
     * 把 Uri 解析为本地路径后回调，解析失败时回调 null。
     *
     * @param type 1 拍照，2 相册或文件，3 其他应用分享来的文件：分享的读权限是临时的，总是复制到临时目录
     */
    public static void getPathFromUri(Context context, Uri uri, int type, FinishListener listener) {
        String path = null;
        if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if ("content".equals(uri.getScheme())) {
                if (type != 3) {
                    path = queryDataColumn(context, uri);
                }
                if (path == null || !new File(path).exists()) {
                    path = copyToTemp(context, uri);
                }
            }
        }
        listener.onFinish(path);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            QuqiLog.log("quqi", "queryDataColumn: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToTemp(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            QuqiLog.log("quqi", "copyToTemp: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        File file = new File(ensureDir(getTempDir()), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                copy(in, new FileOutputStream(file));
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            QuqiLog.log("quqi", "copyToTemp: " + e.getMessage());
            return null;
        }
    }

    /**
     * 测试页的自检：记录各目录
     */
    public static void runTest() {
        QuqiLog.log("app", "download: " + getDownloadDir());
        QuqiLog.log("app", "apk: " + getApkDir());
        QuqiLog.log("app", "cache: " + getCacheDir());
        QuqiLog.log("app", "image: " + getCacheImageDir());
    }
}
