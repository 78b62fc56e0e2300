package com.alranix.trunk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alranix.trunk.R;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.SessionHelper;
import com.umeng.analytics.MobclickAgent;

public class WebViewDetailActivity extends BaseActivity{

    private WebView webView;
    private RelativeLayout parentLayout;
    private String title;
    /**
     * Set only when a bind-phone or complete-info page starts and kept through later pages, so a
     * success event names the last of those two pages entered.
     */
    private String currentPagePath = "";
    private String currentUrl;

    /**
     * Empty strings rather than null, so the contains checks in onLeftClick and onPause work
     * before any page has started.
     */
    public WebViewDetailActivity() {
        this.title = "";
        currentUrl = "";
    }

    @Override
    protected void initViews() {
        setToolbarTitle("");
        // toolbar is already assigned here because BaseActivity sets it before calling initViews.
        toolbar.setLeftIcon(R.drawable.ic_close);
        toolbar.setLeftTitle("关闭");
        webView = findViewById(R.id.web_view);
        parentLayout = findViewById(R.id.parent_of_webview);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持Javascript
        webSettings.setDomStorageEnabled(true);// 设置支持Dom存储
        webSettings.setUserAgentString(SessionHelper.getUserAgent());
        QuqiLog.log("drive", "initViews: agent: " + webSettings.getUserAgentString());
    }

    @Override
    protected void initListeners() {
        // Shown before the client is set and before initData loads the URL; onPageFinished hides
        // it.
        showLoading("加载中...");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                QuqiLog.log("drive", "shouldInterceptRequest: url:" + url);
                // WebView calls this off the UI thread for every request, which is why the finish
                // below is posted with runOnUiThread.
                if(isBackToMainUrl(url)){
                    CookieManager cookieManager = CookieManager.getInstance();
                    // The cookie for ApiUrl.cookieHost() is stored before MainActivity is started.
                    String cookie = cookieManager.getCookie(ApiUrl.cookieHost());
                    // Copies the WebView cookie into the app preferences before MainActivity
                    // starts.
                    AppPreferences.getInstance().setUserCookie(cookie);

                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });

                    // An empty response stops the WebView from loading the page itself, while
                    // returning null lets the request go through normally.
                    return new WebResourceResponse(null, null, null);
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App-scheme links are handled natively and return true, so the WebView never
                // tries to load them.
                if(url.startsWith("app://closePage")){
                    closePage();
                    return true;
                } else if(url.startsWith("app://openPage")){
                    handleOpenPageUri(url);
                    return true;
                } else if(url.startsWith("app://operate")){
                    handleOperateUri(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                QuqiLog.log("drive", "onPageStarted: url:" + url);
                WebViewDetailActivity.this.currentUrl = url;

                // Matching is by substring, so URLs with query strings or fragments still match.
                if(url.contains("/p/mobile/bindPhone.html")){
                    WebViewDetailActivity.this.currentPagePath = "/p/mobile/bindPhone.html";
                    sendUmengEvent("BindPhoneEnter");
                } else if(url.contains("/p/mobile/completeInfo.html")){
                    WebViewDetailActivity.this.currentPagePath = "/p/mobile/completeInfo.html";
                    sendUmengEvent("CompleteInfoEnter");
                }

                QuqiLog.log("drive", "onPageStarted: currentPagePath:" + currentPagePath);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                QuqiLog.log("drive", "onPageFinished: url:" + url);

                super.onPageFinished(view, url);
                hideLoading();

                String webTitle = view.getTitle();
                // Falls back to the title extra when the page title is empty or longer than 20
                // characters; a 25-character page title, for example, shows the extra instead.
                if (TextUtils.isEmpty(webTitle) || webTitle.length() > 20) {
                    setToolbarTitle(title);
                } else {
                    setToolbarTitle(webTitle);
                }
            }
        });

    }



    public void handleOperateUri(String operateUri) {

        if (TextUtils.isEmpty(operateUri)) {
            return;
        }

        Uri uri = Uri.parse(operateUri);
        if (uri != null && uri.getPath() != null) {
            String path = uri.getPath();

            switch (path) {
                case "/exitApp":
                    Intent intent = new Intent(context, ExitAppPage.class);
                    // Together these flags clear the existing task, so ExitAppPage becomes its
                    // only screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                case "/clearLoginState":
                    SessionHelper.logout();
                    break;
            }
        }

    }

    public void handleOpenPageUri(String openPageUri) {

        if (TextUtils.isEmpty(openPageUri)) {
            return;
        }

        Uri uri = Uri.parse(openPageUri);
        if (uri != null && uri.getPath() != null) {
            String path = uri.getPath();

            switch (path) {
                case "/gotoLoginPage.html":
                    // 掉用登陆
                    startActivity(new Intent(context, LoginGuideActivity.class));
                    break;
            }
        }
    }

    public void closePage() {
        finish();
    }

    /**
     * 是否返回应用主面板
     * true 是，否则false
     */
    private boolean isBackToMainUrl(String url) {

        // Called for every intercepted request, not only page loads. On a /m/ match it also clears
        // the saved URL and sends a success event.
        QuqiLog.log("drive", "isBackToMain: currentPagePath:" + currentPagePath);

        if(url.contains("https://drive.example/share/doc/save")){
            // 跳转到应用
            return true;
        }

        // Clears the URL that onPause saved; the success event sent depends on which tracked page
        // was entered last.
        if(url.contains("https://drive.example/m/")){
            AppPreferences.getInstance().setWebViewDetailUrl("");
            if("/p/mobile/bindPhone.html".equals(currentPagePath)){
                sendUmengEvent("BindPhoneSuccess");
            } else if("/p/mobile/completeInfo.html".equals(currentPagePath)){
                sendUmengEvent("CompleteInfoSuccess");
            }
            return true;
        }

        return false;
    }

    public void sendUmengEvent(String event){
        QuqiLog.log("drive", "addUmengEvent: " + event);
        MobclickAgent.onEvent(context, event);
    }


    @Override
    protected void initData() {
        // A missing or empty url closes the screen with a toast instead of loading anything.
        String url = getIntent().getStringExtra("url");
        if(TextUtils.isEmpty(url)){
            Toast.makeText(context, "URL为空, 无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        title = getIntent().getStringExtra("title");
        webView.loadUrl(url);
    }

    @Override
    protected void onLeftClick() {
        // Leaving a bind-phone page by the toolbar clears the saved URL and restarts at
        // LoginGuideActivity in a fresh task.
        if(this.currentUrl.contains("/p/mobile/bindPhone")){
            AppPreferences.getInstance().setWebViewDetailUrl("");
            Intent intent = new Intent(this, LoginGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back steps through the page history first and closes the screen only when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        }else{
            super.onBackPressed();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_layout;
    }

    @Override
    public void finish() {
        // The WebView is stopped, detached from its parent and destroyed before the activity
        // finishes; the null check covers a finish that comes before initViews has assigned it.
        if(webView != null){
            webView.stopLoading();
            parentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        // Saves the bind-phone URL while the screen is paused. It is cleared on leaving by the
        // toolbar or on reaching a /m/ URL, and a finishing screen does not save it again.
        if(!isFinishing() && this.currentUrl.contains("/p/mobile/bindPhone")){
            AppPreferences.getInstance().setWebViewDetailUrl(currentUrl);
        }
        super.onPause();
    }
}
