/*
 * Startup screen that holds entry to the app behind privacy consent, SDK setup and a server
 * version check, then forwards to the guide, main or login-guide screen. Two flags, timerElapsed
 * and versionChecked, form a shared gate: navigateIfReady does nothing until both are true. Each
 * version-check outcome that does not exit the app sets versionChecked: no update, a skipped
 * build, a request error, a declined or failed download, or an install. Control runs onCreate →
 * showPrivacyDialog → initSdks → startCountdownAndCheck → checkVersion. From there it goes either
 * straight to navigateIfReady or through showUpdateDialog and downloadUpdate to installUpdate. A
 * process-wide isAppLaunched flag lets a later splash skip consent and the version check entirely,
 * and exitApp clears it.
 */
package com.alranix.trunk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.prirevio.ctdialog.dialog.ConfirmDialog;
import com.prirevio.ctdialog.listener.ConfirmListener;
import com.igexin.sdk.PushManager;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.R;
import com.alranix.trunk.callback.ResultCallback;
import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.CheckVersionRes;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.service.MyGTIntentService;
import com.alranix.trunk.service.MyGTPushService;
import com.alranix.trunk.util.AlarmHelper;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.FileDownloader;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.ResultNotifier;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.widget.dialog.MessageDialogBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    private Context context;
    private CountDownTimer countDownTimer;

    private String apkUrl;
    private String versionName;
    private String changeLog;
    private int buildNumber;
    /**
     * True only when the server's isUpdate is 3; it turns declining the update, or launching its
     * installer, into exitApp.
     */
    private boolean forceUpdate = false; // 是否强制更新
    /**
     * Must be true together with versionChecked before navigateIfReady leaves the splash; onCreate
     * opens it right away, so in practice the gate waits on versionChecked.
     */
    private boolean timerElapsed; // 计时器是否已到
    private boolean versionChecked; // 是否已请求版本
    /**
     * Read by onResume together with forceUpdate to show a forced update dialog again instead of
     * entering the app.
     */
    private boolean dialogShown = false; // 弹窗是否已展示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        QuqiLog.log("yunfan", "onCreate: SplashActivity--------------------------------- " + MyApplication.getInstance().isColdStart);

        // Only the first splash of a process re-arms alarms, and only for a signed-in session; the
        // flag is cleared first so later splash instances skip this.
        if(MyApplication.getInstance().isColdStart) {
            MyApplication.getInstance().isColdStart = false;
            if(SessionHelper.isLoggedIn()) {
                AlarmHelper.resetAlarms(context);
            }
        }

        CookieSyncManager.createInstance(this);
        
        // If a splash already ran in this process, consent and the version check are skipped: both
        // gate flags are forced true and navigation starts at once.
        if(SelectPicState.getInstance().isAppLaunched) {
            timerElapsed = true;
            versionChecked = true;
            navigateIfReady();
            return;
        }
        else {
            SelectPicState.getInstance().isAppLaunched = true;
        }

        // A saved web page URL on the phone-binding page ends the session, so the routing in
        // navigateIfReady no longer treats the user as signed in.
        if (AppPreferences.getInstance().getWebViewDetailUrl().contains("/p/mobile/bindPhone")) {
            SessionHelper.logout();
        }
        // The timer gate opens immediately; this navigateIfReady call has no effect yet because
        // versionChecked is still false, so the privacy dialog and version check finish the gate.
        timerElapsed = true;
        navigateIfReady();
        showPrivacyDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuqiLog.log("yunfan", "onResume: ---------------------------------");
        MobclickAgent.onResume(this);
        // 启动页展示时间到并且version也返回后执行的逻辑
        if (timerElapsed && versionChecked) {
            // With both gates open, a forced update whose dialog was already shown is shown again
            // rather than entering the app; otherwise navigation is retried, which covers a
            // non-forced install where installUpdate opened the gates without navigating.
            if (forceUpdate && dialogShown) {
                showUpdateDialog();
            } else {
                navigateIfReady();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuqiLog.log("yunfan", "onPause: ---------------------------------");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuqiLog.log("yunfan", "onDestroy: ---------------------------------");
    }

    //显示更新对话框
    public void showUpdateDialog() {
        dialogShown = true;
        ConfirmDialog dialog = new ConfirmDialog(context,
                getString(R.string.new_version_dialog_title, versionName),
                changeLog, forceUpdate ? null : "取消", "下载",
                forceUpdate, forceUpdate, new ConfirmListener() {
            @Override
            public void onConfirm() {
                downloadUpdate(apkUrl, versionName);
            }

            @Override
            public void onCancel() {
                if(forceUpdate) {
                    exitApp();
                    return;
                }
                // Storing the declined build number makes checkVersion skip every build up to and
                // including it, unless the update is forced.
                AppPreferences.getInstance().setSkipAppVersion(buildNumber);
                versionChecked = true;
                navigateIfReady();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //检查版本信息
    public void checkVersion() {
        RequestController.INSTANCE.checkVersion(context, new HttpCallback() {

            @Override
            public void onSuccess(ESResponse res) {
                CheckVersionRes checkVersionRes = (CheckVersionRes) res.data;
                // isUpdate 1 means no update is offered; any other value with err 0 carries
                // versionInfo.
                if (res.err == 0 && checkVersionRes != null && checkVersionRes.isUpdate != 1) {
                    apkUrl = checkVersionRes.versionInfo.filePath;
                    versionName = checkVersionRes.versionInfo.appVer;
                    changeLog = checkVersionRes.versionInfo.changeLog;
                    buildNumber = checkVersionRes.versionInfo.build;
                    forceUpdate = checkVersionRes.isUpdate == 3;
                    // Example: with skipped build 120, a non-forced build 121 shows the dialog,
                    // while build 120 goes straight to navigation; a forced build is shown
                    // regardless.
                    if (forceUpdate || AppPreferences.getInstance().getSkipAppVersion() < buildNumber) {
                        AppUtils.deleteOldApks(versionName);
                        showUpdateDialog();
                    } else {
                        versionChecked = true;
                        navigateIfReady();
                    }
                } else {
                    versionChecked = true;
                    navigateIfReady();
                }
            }

            @Override
            public void onException(Throwable error) {
                // A failed request must not block startup, so it opens the gate as if no update
                // existed.
                versionChecked = true;
                navigateIfReady();
            }
        });
    }

    //下载更新
    public void downloadUpdate(String apkUrl, final String version) {
        String path = FileUtil.getApkPath(version);
        // An APK already downloaded for this version is installed directly instead of being
        // fetched again.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            installUpdate(path);
        } else {
            FileDownloader.getInstance().downloadApk(context, apkUrl, version, new StringResultListener() {
                @Override
                public void onSuccess(String result) {
                    // A null path or a missing file ends the update with a toast and continues
                    // into the app, even when the update is forced.
                    if (result == null) {
                        Toast.makeText(context, "下载错误!", Toast.LENGTH_SHORT).show();
                        versionChecked = true;
                        navigateIfReady();
                        return;
                    }
                    File file = new File(result);
                    if (!file.exists()) {
                        Toast.makeText(context, "下载错误!", Toast.LENGTH_SHORT).show();
                        versionChecked = true;
                        navigateIfReady();
                        return;
                    }
                    //重命名apk
                    String newPath = FileUtil.getApkPath(version);
                    // The download is moved to the versioned APK path so a later attempt's
                    // existence check finds it; if renaming fails, the file is installed from
                    // where it was downloaded.
                    if (!TextUtils.isEmpty(newPath) && file.renameTo(new File(newPath))) {
                        file.delete();
                        installUpdate(newPath);
                    } else {
                        installUpdate(result);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    // A download failure continues into the app without any message.
                    versionChecked = true;
                    navigateIfReady();
                }
            });
        }

    }

    // 安装更新版本
    private void installUpdate(final String apkPath) {
        // Both gates are opened so that returning from the installer lets onResume navigate; a
        // forced update instead finishes the splash after launching the installer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerElapsed = true;
        versionChecked = true;
        AppUtils.installApk(context, apkPath);
        if (forceUpdate) {
            exitApp();
        }
    }

    //开始倒计时，并请求版本更新信息
    public void startCountdownAndCheck() {
        if (countDownTimer != null) {
            // The countdown starts only if a timer exists; the version check runs regardless and
            // is what eventually opens the versionChecked gate.
            countDownTimer.start();
        }
        checkVersion();
    }

    //根据状态跳转到引导页、登录页或首页
    public void navigateIfReady() {
        if (timerElapsed && versionChecked) {
            // The next screen's intent is built only when ResultNotifier invokes onResult.
            ResultNotifier.create().notifyResult(SplashActivity.this, false, new ResultCallback() {
                @Override
                public void onResult() {
                    Intent intent = getIntent();
                    // A fresh intent carries over the launch data URI and extras, so deep links
                    // and notification payloads reach the next screen.
                    Intent newIntent = new Intent();
                    newIntent.setData(intent.getData());

                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        newIntent.putExtras(bundle);
                        // notify_task_id is stored as a string: 42 becomes "42", while a missing
                        // key reads as -1 and is stored as "". A notify_proc other than -1 tags
                        // the intent with the TYPE_GT_NOTIFICATION action.
                        int notify_task_id = bundle.getInt("notify_task_id", -1);
                        SelectPicState.getInstance().notifyTaskId = notify_task_id != -1 ? ""+notify_task_id: "";
                        SelectPicState.getInstance().notifyProc = bundle.getInt("notify_proc", -1);
                        if(SelectPicState.getInstance().notifyProc != -1) {
                            newIntent.setAction("TYPE_GT_NOTIFICATION");
                        }
                    }

                    String scheme = intent.getScheme();
                    // The guide page wins first; a signed-in user, or any launch URI scheme even
                    // without sign-in, goes to the main screen; everyone else goes to the login
                    // guide.
                    if (AppPreferences.getInstance().shouldShowGuidePage()) {
                        newIntent.setClass(context, GuidePageActivity.class);
                    } else if(SessionHelper.isLoggedIn() || !TextUtils.isEmpty(scheme)) {
                        newIntent.setClass(context, MainActivity.class);
                    } else {
                        newIntent.setClass(context, LoginGuideActivity.class);
                    }
                    startActivity(newIntent);
                    // No transition animation, and finishing keeps the splash off the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }
    }

    //显示隐私协议弹框
    public void showPrivacyDialog() {
        // Consent is tied to the app version code, so a new version code asks again; a matching
        // stored value skips straight to SDK setup.
        if(AppPreferences.getInstance().getPrivacyAcceptedVersion() == AppUtils.getVersionCode(context)) {
            initSdks();
            return;
        }
        new MessageDialogBuilder(context).setMessage("欢迎使用“云帆助手”！\n" +
                "我们非常重视您的个人信息和隐私保护。在您使用“云帆助手”服务之前，请仔细阅读《云帆助手隐私政策》和《服务协议》，我们将严格按照经您同意的各项条款使用您的个人信息，以便我们为您提供更好的服务。")
                .setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppPreferences.getInstance().setPrivacyAcceptedVersion(AppUtils.getVersionCode(context));
                        initSdks();
                    }

                    @Override
                    public void onCancel() {
                        // Declining opens a second dialog rather than exiting at once.
                        showPrivacyConfirmDialog();
                    }
                }).show();
    }

    //显示隐私协议同意弹框
    public void showPrivacyConfirmDialog() {
        new MessageDialogBuilder(context).setCancelable(true).setMessage(
                "亲爱的用户，我们会严格按照《网络安全法》、《信息网络传播保护条例》等严格保护您的个人隐私。由于网盘产品特殊性，我们需要收集您的手机号作为凭证来存取您的云上资料，如果不同意《隐私政策》我们将无法向您提供完整的服务。")
                .setCancelText("去意已决").setConfirmText("考虑一下").setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                showPrivacyDialog();
            }

            @Override
            public void onCancel() {
                exitApp();
            }
        }).show();
    }

    /**
     * On the normal launch path, third-party SDKs start only after consent is accepted or already
     * on record, and the version check starts only from here, so the splash cannot move on before
     * consent.
     */
    public void initSdks() {
        /**
         * 初始化个推 sdk
         */
        PushManager.getInstance().initialize(this, MyGTPushService.class);
        /**
         * 注册个推消息接收服务 MyGTIntentService
         */
        PushManager.getInstance().registerPushIntentService(this, MyGTIntentService.class);

        /**
         * 初始化友盟
         */
        UMConfigure.init(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.umeng_appkey),
                MyApplication.getInstance().getString(R.string.umeng_channel),
                UMConfigure.DEVICE_TYPE_PHONE,
                "");

        // 获取OAID，回调中不做处理
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {

            }
        });
        /**
         * 开启页面统计的手动模式
         */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        /**
         * 开启页面统计的AUTO模式
         */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);

        //开始倒计时，并请求版本更新信息
        startCountdownAndCheck();
    }

    //关闭应用
    public void exitApp() {
        // Clearing the launched flag makes the next splash in this process run consent and the
        // version check again instead of skipping them.
        SelectPicState.getInstance().isAppLaunched = false;
        finish();
    }


}
