/*
 * A singleton wrapper over a single private SharedPreferences file. Each getter and setter looks
 * up the file through the application context, and each key is a named constant. Setters use
 * apply, which updates the in-memory values at once, so a getter sees the new value straight away,
 * while the write to disk happens in the background. Getters return a fixed default when a key was
 * never written.
 */
package com.alranix.trunk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alranix.trunk.MyApplication;

/**
 * 应用的持久化设置，保存在 SharedPreferences 中。
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_USER_COOKIE = "user_cookie";
    private static final String KEY_PASSPORT_ID = "passport_id";
    private static final String KEY_QUQI_ID = "quqi_id";
    private static final String KEY_COMMENT_UNREAD = "comment_unread";
    private static final String KEY_WEBVIEW_DETAIL_URL = "webview_detail_url";
    /**
     * The name notwithstanding, this key stores whether the guide is still due. It reads true
     * until disableGuidePage writes false.
     */
    private static final String KEY_GUIDE_PAGE_SHOWN = "guide_page_shown";
    /**
     * The name notwithstanding, this key holds the int version code of the accepted privacy terms,
     * not a boolean.
     */
    private static final String KEY_SHOW_PRIVACY_DIALOG = "show_privacy_dialog";
    private static final String KEY_SKIP_APP_VERSION = "skip_app_version";

    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // The file is looked up on every call instead of being kept in a field. The framework
        // caches the object per file name, so repeated lookups share one instance.
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserCookie() {
        // Returns an empty string, not null, when no cookie was ever stored.
        return preferences().getString(KEY_USER_COOKIE, "");
    }

    public void setUserCookie(String cookie) {
        preferences().edit().putString(KEY_USER_COOKIE, cookie).apply();
    }

    public String getPassportId() {
        return preferences().getString(KEY_PASSPORT_ID, "");
    }

    public void setPassportId(String passportId) {
        preferences().edit().putString(KEY_PASSPORT_ID, passportId).apply();
    }

    public void setQuqiId(int quqiId) {
        preferences().edit().putInt(KEY_QUQI_ID, quqiId).apply();
    }

    public void setCommentUnread(int unread) {
        preferences().edit().putInt(KEY_COMMENT_UNREAD, unread).apply();
    }

    public String getWebViewDetailUrl() {
        return preferences().getString(KEY_WEBVIEW_DETAIL_URL, "");
    }

    public void setWebViewDetailUrl(String url) {
        preferences().edit().putString(KEY_WEBVIEW_DETAIL_URL, url).apply();
    }

    /**
     * 引导页在 disableGuidePage 调用之前一直需要展示
     */
    public boolean shouldShowGuidePage() {
        return preferences().getBoolean(KEY_GUIDE_PAGE_SHOWN, true);
    }

    public void disableGuidePage() {
        preferences().edit().putBoolean(KEY_GUIDE_PAGE_SHOWN, false).apply();
    }

    public int getPrivacyAcceptedVersion() {
        // Returns -1 when no version has been accepted yet.
        return preferences().getInt(KEY_SHOW_PRIVACY_DIALOG, -1);
    }

    public void setPrivacyAcceptedVersion(int versionCode) {
        preferences().edit().putInt(KEY_SHOW_PRIVACY_DIALOG, versionCode).apply();
    }

    public int getSkipAppVersion() {
        // Returns 0 when no version has been skipped.
        return preferences().getInt(KEY_SKIP_APP_VERSION, 0);
    }

    public void setSkipAppVersion(int buildNumber) {
        // A later call replaces the stored build number, so only one skipped version is
        // remembered.
        preferences().edit().putInt(KEY_SKIP_APP_VERSION, buildNumber).apply();
    }
}
