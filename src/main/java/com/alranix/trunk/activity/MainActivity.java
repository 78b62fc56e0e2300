/*
 * Hosts the Cordova web app. It loads the launch URL plus a route picked from the
 * "goto_target_page" extra, and keeps the web view invisible behind a loading overlay or splash
 * background until a "NOTIFY_PAGE_LOAD_FINISHED" broadcast arrives. After that it passes deep
 * links, notification targets, network state and visible window height into the page by evaluating
 * global JavaScript functions. State is shared with the page logic and LoginGuideActivity through
 * the SelectPicState singleton. The receivers registered in onStart are unregistered in onStop. A
 * bar above the soft keyboard appears only while keyboardAction is "createTaskKeyboard".
 */
package com.alranix.trunk.activity;

import com.alranix.trunk.R;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luck.picture.lib.permissions.RxPermissions;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.NotificationHelper;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.util.StatusBarUtils;
import com.alranix.trunk.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

public class MainActivity extends CordovaActivity {

    /**
     * Assigned only when the overlay is shown; null means there is no animation to stop.
     */
    private AnimationDrawable loadingAnimation;
    protected View loadingView;
    protected View keyboardView;
    private ImageView closeKeyboardButton, sendButton;
    private LayoutInflater inflater;
    /** Holds the web view, with the loading overlay and the keyboard bar added over it. */
    protected RelativeLayout mainView;

    /**
     * Starts true and is cleared by the first page-load broadcast, so the receiver does its work
     * only once; later broadcasts are ignored.
     */
    private boolean isLoading = true;

    /**
     * Any connectivity or Wi-Fi change sends the current online state to the page again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyNetworkState();
        }
    };

    private BroadcastReceiver pageLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuqiLog.log("quqi", "onReceive: pageLoadFinishedReceiver......");
            if (isLoading) {
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                // A non-null loadingView means the overlay path ran. Otherwise onCreate made the
                // window fullscreen while the splash showed, and that is undone instead.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    mainView.removeView(loadingView);
                    loadingView = null;
                } else {
                    // 全屏 --> 非全屏
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                appView.getView().setVisibility(View.VISIBLE);
                isLoading = false;

                // These calls invoke the page's JavaScript functions, so they wait until the page
                // has loaded. A deep link that launched the activity is delivered here instead of
                // being lost before the page exists.
                processIntent();
                notifyNetworkState();
                updateWindowHeight();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An empty path keeps the keyboard listener inactive until keyboardAction is set to
        // "createTaskKeyboard".
        SelectPicState.getInstance().keyboardAction = "";
        // The flag is true only when LoginGuideActivity sent the user here and no overlay has used
        // it yet; otherwise the splash is shown fullscreen.
        if (!SelectPicState.getInstance().showWebLoading) {
            //非全屏 --> 全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.statusBarColor), 0);

        Bundle bundle = getIntent().getExtras();
        // An intent carrying "cdvStartInBackground" sends the task to the back right away.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        //只在onCreate中运行，若需要切换登录页面，可以finish后再重新进入入口Activity
        int gotoPage = getIntent().getIntExtra("goto_target_page", 0);
        // Page id 1 chooses the register route and 2 the login route. Any other value, including a
        // missing extra (default 0), gives an empty route. The route is appended as a hash
        // fragment, so id 2 loads launchUrl followed by #/taskweb/login.
        if (gotoPage == 1) {
            SelectPicState.getInstance().launchRoute = "#/taskweb/register";
        } else if (gotoPage == 2) {
            SelectPicState.getInstance().launchRoute = "#/taskweb/login";
        } else {
            SelectPicState.getInstance().launchRoute = "";
        }
        loadUrl(launchUrl + SelectPicState.getInstance().launchRoute);
        QuqiLog.log("quqi", "onCreate: launchUrl: " + launchUrl);

        // appView exists only after loadUrl, which is where CordovaActivity creates the web view,
        // so cookies and settings are applied here. The cast assumes the system web view engine.
        SessionHelper.syncCookies();

        WebSettings settings = ((SystemWebView) appView.getView()).getSettings();
        settings.setUserAgentString(SessionHelper.getUserAgent());
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);

        // showLoadingView and initKeyboardView both add children to mainView, which createViews
        // builds during loadUrl, so they have to run after it.
        inflater = LayoutInflater.from(this);
        showLoadingView();
        initKeyboardView();
        initKeyboardListener();

        requestStoragePermission();

        QuqiLog.log("quqi", "onCreate: passport_id = " + AppPreferences.getInstance().getPassportId());
    }

    @Override
    protected void loadConfig() {
        super.loadConfig();
        // config.xml's content src on the server-address setting.
        launchUrl = ApiUrl.serverUrl(launchUrl);
    }

    @Override
    protected void createViews() {
        // Hidden until the page reports it has loaded, so the overlay or splash background shows.
        appView.getView().setVisibility(View.INVISIBLE);
        // Cordova's default layout is replaced by a RelativeLayout around the web view, so the
        // overlay and the keyboard bar can be stacked over it.
        mainView = new RelativeLayout(this);
        mainView.addView(appView.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainView);
    }

    /**
     * Consumes showWebLoading. When it is true, the method adds a full-size overlay with a running
     * frame animation and resets the flag, so the next creation shows the splash. When it is
     * false, only the splash drawable is set behind the still invisible web view. The overlay is
     * added after the web view, so it draws on top.
     */
    public void showLoadingView() {
        if (SelectPicState.getInstance().showWebLoading) {
            SelectPicState.getInstance().showWebLoading = false;
            loadingView = inflater.inflate(R.layout.webview_loading_layout, null);
            RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loadingView.setLayoutParams(loadingViewParams);

            ImageView loadingImage = loadingView.findViewById(R.id.iv_loading_image);

            mainView.addView(loadingView);

            // Assumes the image's drawable in the layout is an AnimationDrawable; any other
            // drawable would make this cast throw.
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
        } else {
            mainView.setBackgroundResource(R.drawable.splash_drawable);
        }
    }

    /**
     * The bar is pinned to the bottom of mainView and starts hidden; only the layout listener
     * shows it. Send calls the page's createTask(). Close hides the soft keyboard, and the
     * listener then hides the bar.
     */
    public void initKeyboardView() {
        keyboardView = inflater.inflate(R.layout.webview_keyboard_control, null);
        RelativeLayout.LayoutParams keyboardViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardView.setLayoutParams(keyboardViewParams);
        mainView.addView(keyboardView);
        // Searching mainView finds the buttons inside the bar that was just added.
        closeKeyboardButton = mainView.findViewById(R.id.iv_close_keyboard);
        sendButton = mainView.findViewById(R.id.iv_send);

        keyboardView.setVisibility(View.GONE);

        closeKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appView.getEngine().evaluateJavascript("javascript:createTask()", null);
            }
        });
    }

    public void initKeyboardListener() {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Cached from the default display on first use, so later passes skip the lookup.
            int screenHeight = 0;
            int keyboardHeight = 0;

            @Override
            public void onGlobalLayout() {
                QuqiLog.log("quqi", "onGlobalLayout: -------------------1");

                // Every layout pass returns here unless the page has set keyboardAction to
                // "createTaskKeyboard".
                if (!SelectPicState.getInstance().keyboardAction.equals("createTaskKeyboard")) {
                    return;
                }

                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if (screenHeight <= 0) {
                    screenHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                }
                // With a screen height of 2000 and a visible bottom of 1200, the difference of 800
                // exceeds 400, so the bar shows. A bottom of 1950 gives 50, so the keyboard counts
                // as closed.
                int heightDifference = screenHeight - r.bottom;

                // a difference above a fifth of the screen means the soft keyboard is shown
                if (Math.abs(heightDifference) > screenHeight / 5) {
                    keyboardHeight = heightDifference;

                    keyboardView.setVisibility(View.VISIBLE);
                } else {
                    // Clearing keyboardAction leaves the listener idle after one close until the
                    // page sets the action again. The blur removes focus from the page's input
                    // field.
                    SelectPicState.getInstance().keyboardAction = "";
                    appView.getEngine().evaluateJavascript("javascript:document.activeElement.blur()", null);
                    keyboardView.setVisibility(View.GONE);
                }
            }
        };
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the web view's window token, because the soft keyboard belongs to the web view's
        // input.
        imm.hideSoftInputFromWindow(appView.getView().getWindowToken(), 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }

    /**
     * An intent with both data and a scheme is a deep link. Its path and query are passed to
     * gotoTargetPage, quoted by JSONObject.quote so that quotes in them stay inside the string
     * literals. An empty path sends nothing, and either way the method returns before the action
     * checks. Otherwise SEND and VIEW are ignored, and "TYPE_GT_NOTIFICATION" picks a page from
     * notifyProc.
     */
    public void processIntent() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        QuqiLog.log("quqi", "processIntent: scheme: " + scheme);

        Uri uri = intent.getData();
        if (uri != null && !TextUtils.isEmpty(scheme)) {
            String path = uri.getPath();
            String query = uri.getQuery();
            if (query == null) {
                query = "";
            }
            if (!TextUtils.isEmpty(path)) {
                appView.getEngine().evaluateJavascript("javascript:gotoTargetPage(" + JSONObject.quote(path) + ", " + JSONObject.quote(query) + ")", null);
            }
            return;
        }

        String action = intent.getAction();
        QuqiLog.log("quqi", "processIntent: action = " + action);
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_SEND:
            case Intent.ACTION_VIEW:
                break;

            case "TYPE_GT_NOTIFICATION":
                // The path defaults to /taskList/task and the query to empty. Each listed
                // notifyProc value changes one or both: 10004 with notifyTaskId 7 gives
                // '/taskList/task' and '?taskId=7&viewTab=1', and 10017 opens /taskList with no
                // query. An unlisted value sets null, and the method returns without navigating.
                String targetPath = "/taskList/task";
                String urlPostfix = "";
                switch (SelectPicState.getInstance().notifyProc) {
                    case 10005:
                    case 100001:
                        urlPostfix = "?taskId=" + SelectPicState.getInstance().notifyTaskId;
                        break;

                    case 10004:
                        urlPostfix = "?taskId=" + SelectPicState.getInstance().notifyTaskId + "&viewTab=1";
                        break;

                    case 100002:
                        targetPath = "/taskList/deadline";
                        urlPostfix = "?taskId=" + SelectPicState.getInstance().notifyTaskId;
                        break;

                    case 10017:
                        targetPath = "/taskList";
                        break;

                    case 10014:
                        urlPostfix = "?taskId=" + SelectPicState.getInstance().notifyTaskId + "&clockType=1";
                        break;

                    case 10015:
                        urlPostfix = "?taskId=" + SelectPicState.getInstance().notifyTaskId + "&clockType=2";
                        break;

                    default:
                        urlPostfix = null;
                        break;
                }
                if (urlPostfix == null) {
                    return;
                }
                appView.getEngine().evaluateJavascript("javascript:gotoTargetPage('" + targetPath + "', '" + urlPostfix + "')", null);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // AppUtils applies the fullscreen flag to the window again for the new configuration.
        AppUtils.applyFullscreenFlag(newConfig, getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start tells the page the app is visible; the null check skips this when no web view
        // exists yet.
        if (appView != null) {
            appView.getEngine().evaluateJavascript("javascript:onAppShow()", null);
        }

        // 监听网络连接状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Paired with the unregister calls in onStop, so network and page-load events are handled
        // only while the activity is started.
        registerReceiver(networkReceiver, filter);

        IntentFilter pageLoadFinishedFilter = new IntentFilter();
        pageLoadFinishedFilter.addAction("NOTIFY_PAGE_LOAD_FINISHED");
        // Targeting Android 14, a receiver of the app's own broadcast must say it is not exported
        // (the flag exists from Android 13).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without the not-exported flag, registering a receiver for a non-system broadcast
            // throws when the app targets Android 14.
            registerReceiver(pageLoadReceiver, pageLoadFinishedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pageLoadReceiver, pageLoadFinishedFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On devices whose manufacturer matches the checked name, each resume clears all
        // notifications and resets isShared.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            NotificationHelper.cancelAllNotifications(this);
            SelectPicState.getInstance().isShared = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers are assigned only at declaration, and onStart registers them.
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onStart having run.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (pageLoadReceiver != null) {
            unregisterReceiver(pageLoadReceiver);
        }
    }

    private void notifyNetworkState() {
        //通知JS端网络状态
        if (AppUtils.isNetworkAvailable(this)) {
            appView.getEngine().evaluateJavascript("javascript:handleNetworkOnline()", null);
        } else {
            appView.getEngine().evaluateJavascript("javascript:handleNetworkOffline()", null);
        }
    }

    private void updateWindowHeight() {
        // Measures 1000 ms later, after the receiver has removed the overlay or cleared
        // fullscreen. It then sends the visible frame height in pixels to
        // handleSetWindowInnerHeight.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int decorHeight = r.height();
                QuqiLog.log("quqi", "decorHeight = " + decorHeight);

                appView.getEngine().evaluateJavascript("javascript:handleSetWindowInnerHeight(" + decorHeight + ")", null);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Pressing Back while logged out goes back to the guide screen and closes this one. When
        // logged in, Cordova's default back handling runs.
        if (!SessionHelper.isLoggedIn()) {
            startActivity(new Intent(this, LoginGuideActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 申请存储权限，被拒绝时弹出提示
     */
    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // The result arrives as a Boolean for the single permission requested.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On denial the dialog cannot be cancelled or closed, so only its button
                        // dismisses it.
                        if (!granted) {
                            CustomDialog.Builder dialog = new CustomDialog.Builder(MainActivity.this);
                            dialog.setTitle("")
                                    .setMessage("权限申请失败，部分功能可能无法正常使用\n" +
                                            "如您希望完整使用应用功能，请前往手机-系统设置打开对应权限后再试")
                                    .setIcon(R.drawable.ic_active_dialog_failed)
                                    .setPositiveButton("我知道了")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setShowClose(false)
                                    .show();
                        }
                    }
                });
    }
}
