/*
 * Bridges the web page's account actions to native session handling. execute records the activity
 * and the latest callback context, then routes by action: login copies the web view's cookie into
 * app preferences and the session, logout clears the session and returns to the login guide,
 * beforeLogout runs the unbind request behind a loading dialog, and bindPhone opens a web page
 * with the given url. The callback field is overwritten on each call, so asynchronous replies and
 * onActivityResult answer whichever JavaScript call ran last.
 */
package org.apache.cordova.quqi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.prirevio.ctdialog.loading.LoadingDialog;
import com.alranix.trunk.activity.LoginGuideActivity;
import com.alranix.trunk.activity.WebViewDetailActivity;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginPlugin extends CordovaPlugin {

    private Context mContext;

    private CallbackContext callbackContext;

    private LoadingDialog loadingDialog;

    private static final String KEY_LOGIN = "login";

    private static final String KEY_LOGOUT = "logout";

    private static final String KEY_BEFORE_LOGOUT = "beforeLogout";

    private static final String BIND_PHONE = "bindPhone";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        this.callbackContext = callbackContext;
        if (KEY_LOGIN.equals(action)) {
            login();
        } else if (KEY_LOGOUT.equals(action)) {
            logout();
        } else if (KEY_BEFORE_LOGOUT.equals(action)) {
            // The loading dialog belongs to the UI thread, not the bridge thread execute runs on.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    beforeLogout();
                }
            });
        } else if (BIND_PHONE.equals(action)) {
            // bindPhone needs the url as its first argument; without it the call fails with an
            // error and returns false.
            if (args.length() < 1) {
                callbackContext.error("参数错误");
                return false;
            }
            String url = args.getString(0);
            Intent intent = new Intent(cordova.getActivity(), WebViewDetailActivity.class);
            intent.putExtra("url", url);
            cordova.getActivity().startActivity(intent);
            // The current activity is finished so the bind page replaces it rather than stacking
            // above it.
            cordova.getActivity().finish();
        }

        // Every other action, known or not, returns true; login and logout send no reply to
        // JavaScript.
        return true;
    }

    public void login() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(ApiUrl.cookieHost());
        // With no cookie for the API host nothing is stored and bindGT is not called, so the
        // session stays as it was.
        if (!TextUtils.isEmpty(cookie)) {
            AppPreferences.getInstance().setUserCookie(cookie);
            SessionHelper.syncCookies();
            RequestController.INSTANCE.bindGT(null);
        }
    }

    public void beforeLogout() {
        showLoadingDialog("");
        // Both outcomes answer success, so a failed unbind still resolves the page's callback.
        RequestController.INSTANCE.unbindGT(new HttpCallback() {
            @Override
            public void onSuccess(ESResponse response) {
                cancelLoadingDialog();
                callbackContext.success();
            }

            @Override
            public void onException(Throwable t) {
                cancelLoadingDialog();
                callbackContext.success();
            }
        });
    }

    public void logout() {
        // With no session this does nothing, so a repeated call neither reopens the login guide
        // nor finishes the page.
        if (!SessionHelper.isLoggedIn()) {
            return;
        }
        SessionHelper.logout();
        Intent intent = new Intent(cordova.getActivity(), LoginGuideActivity.class);
        cordova.getActivity().startActivity(intent);
        cordova.getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        QuqiLog.log("quqi", "onActivityResult: LoginPlugin............");
        // Only RESULT_OK counts as success; a cancel or any other code reports a login failure.
        if (resultCode == Activity.RESULT_OK) {
            callbackContext.success("登陆成功");
        } else {
            callbackContext.error("登录失败");
        }
    }

    public void showLoadingDialog(String text) {
        // The dialog is built lazily from the activity stored by execute and reused while it
        // exists.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(mContext);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        loadingDialog.setMessage(text);
    }

    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog build a fresh dialog.
            loadingDialog = null;
        }
    }
}
