package org.apache.cordova.quqi.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.FileDownloader;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.ShareDialogHelper;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.CheckVersionRes;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.model.ShareConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToolsPlugin extends CordovaPlugin {
    private Context mContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        QuqiLog.log("quqi", "execute: ToolsPlugin----------" + action);
        if ("showSelector".equals(action)) {
            if (args.length() < 5) {
                callbackContext.error("参数错误!");
                return false;
            }
            final ShareConfig config = new ShareConfig();
            config.url = args.getString(1);
            config.title = args.getString(2);
            config.description = args.getString(3);
            config.thumbUrl = args.getString(4);
            QuqiLog.log("quqi", "execute: thumbUrl :" + config.thumbUrl);
            final String type = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDialogHelper.showShareDialog(mContext,
                            cordova.getActivity().getWindow().getDecorView(),
                            config, Integer.parseInt(type));
                }
            });
        } else if ("deleteCache".equals(action)) {
            deleteCache();
        } else if ("checkUpdate".equals(action)) {
            checkUpdate();
        } else if ("gotoAppMarket".equals(action)) {
            openAppMarket(mContext, mContext.getPackageName());
        } else if ("gotoQuqiApp".equals(action)) {
            int index = args.getInt(0);
            String appPackage = AppUtils.getAppPackage(index);
            if (TextUtils.isEmpty(appPackage)) {
                return false;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName(appPackage, appPackage + ".MainActivity");
                mContext.startActivity(intent);
            } catch (Exception e) {
                openAppMarket(mContext, appPackage);
            }
        } else if ("collectJsError".equals(action)) {
            if (args.length() < 1) {
                return false;
            }
            String errorMsg = args.getString(0);
            if (TextUtils.isEmpty(errorMsg)) {
                return true;
            }
            RequestController.INSTANCE.uploadErrorLog(errorMsg, null);
            QuqiLog.log("quqi", "execute: errorMsg: " + errorMsg);
        } else if ("onPageStart".equals(action)) {
            if (args.length() < 1) {
                return false;
            }
            String pageName = args.getString(0);
            QuqiLog.log("quqi", "execute: onPageStart: " + pageName);
            MobclickAgent.onPageStart(pageName);
        } else if ("onPageEnd".equals(action)) {
            if (args.length() < 1) {
                return false;
            }
            String pageName = args.getString(0);
            QuqiLog.log("quqi", "execute: onPageEnd: " + pageName);
            MobclickAgent.onPageEnd(pageName);
        } else if ("countEvent".equals(action)) {
            if (args.length() < 1) {
                return false;
            }
            String eventId = args.getString(0);
            QuqiLog.log("quqi", "execute: countEvent: " + eventId);
            MobclickAgent.onEvent(mContext, eventId);
        }

        return true;
    }

    public void deleteCache() {
        String cacheDir = FileUtil.getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            Toast.makeText(mContext, "缓存已清除", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(cacheDir);
        FileUtil.deleteFile(file);
        Toast.makeText(mContext, "缓存已清除", Toast.LENGTH_SHORT).show();
    }

    public void checkUpdate() {
        RequestController.INSTANCE.checkVersion(mContext, new HttpCallback() {
            @Override
            public void onException(Throwable e) {

            }

            @Override
            public void onSuccess(ESResponse response) {
                CheckVersionRes data = (CheckVersionRes) response.data;
                if (response.err != 0
                        || data == null) {
                    Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data.isUpdate == 1) {
                    Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    String url = data.versionInfo.filePath;
                    String newVersion = data.versionInfo.appVer;
                    String changeLog = data.versionInfo.changeLog;
                    AppUtils.deleteOldApks(newVersion);
                    showNewVersionDialog(url, newVersion, changeLog, false);
                }
            }
        });
    }

    public void showNewVersionDialog(final String apkUrl, final String newVersion, String changeLog, boolean isForceUpdate) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext,
                "新版本: " + newVersion,
                changeLog,
                isForceUpdate,
                isForceUpdate,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        String oldApkPath = FileUtil.getApkPath(newVersion);
                        if (!TextUtils.isEmpty(oldApkPath) && new File(oldApkPath).exists()) {
                            AppUtils.installApk(mContext, oldApkPath);
                        } else {
                            FileDownloader.getInstance().downloadApk(mContext, apkUrl, newVersion, new StringResultListener() {
                                @Override
                                public void onSuccess(String response) {
                                    if (response == null) {
                                        Toast.makeText(mContext, "下载错误!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    File oldFile = new File(response);
                                    if (!oldFile.exists()) {
                                        Toast.makeText(mContext, "下载错误!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    String apkPath = FileUtil.getApkPath(newVersion);
                                    if (!TextUtils.isEmpty(apkPath) && oldFile.renameTo(new File(apkPath))) {
                                        oldFile.delete();
                                        AppUtils.installApk(mContext, apkPath);
                                    } else {
                                        AppUtils.installApk(mContext, response);
                                    }
                                }

                                @Override
                                public void onFailure(String response) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    public void openAppMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + packageName));
            Intent choseBroswerIntent = Intent.createChooser(intent, "请选择浏览器");
            cordova.getActivity().startActivity(choseBroswerIntent);
        }
    }
}
