/*
 * Manages the login session held in AppPreferences and the WebView cookie store. syncCookies
 * copies the saved cookie string into the WebView and picks out the passport id. saveCookies
 * copies the WebView cookie back, and clearCookies and logout reset both. isLoggedIn checks only
 * whether a cookie string is saved. getUserAgent builds the user-agent string with an app-type
 * suffix.
 */
package com.alranix.trunk.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.alranix.trunk.MyApplication;
import com.alranix.trunk.db.DatabaseManager;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.iterface.ApiUrl;

public class SessionHelper {

    public static void syncCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Existing WebView cookies are removed first, so afterwards only the saved pieces are set.
        cookieManager.removeAllCookie();
        String cookies = AppPreferences.getInstance().getUserCookie().trim();
        if (!TextUtils.isEmpty(cookies)) {
            String[] cookieArray = cookies.split(";");
            if (cookieArray.length > 0) {
                for (String singleCookie : cookieArray) {
                    if (!singleCookie.contains("quqiid")) {
                        cookieManager.setCookie(ApiUrl.cookieHost(), singleCookie);
                        if (singleCookie.contains("passport_id")) {
                            // Example: from a=1; passport_id=42, the piece passport_id=42 (with
                            // its leading space) splits on = into two parts, and 42 is stored.
                            String[] passportIdArray = singleCookie.split("=");
                            if (passportIdArray.length > 1) {
                                QuqiLog.log("quqi", "getPassportId: " + passportIdArray[1]);
                                AppPreferences.getInstance().setPassportId(passportIdArray[1]);
                            }
                        }
                    }
                }
            }
        }
        QuqiLog.log("quqi", "setCookie:" + cookieManager.getCookie(ApiUrl.cookieHost()));
    }

    public static void saveCookies(String quqiId) {
        // The cookie is copied even when quqiId is empty; only the id update is skipped.
        AppPreferences.getInstance().setUserCookie(CookieManager.getInstance().getCookie(ApiUrl.cookieHost()));
        if (TextUtils.isEmpty(quqiId)) {
            return;
        }
        // A non-numeric id makes Integer.parseInt throw NumberFormatException.
        AppPreferences.getInstance().setQuqiId(Integer.parseInt(quqiId.trim()));
    }

    public static void clearCookies() {
        QuqiLog.log("quqi", "clearCookie: -----------------" + "1");
        AppPreferences.getInstance().setUserCookie("");
        // After this, isLoggedIn returns false because the saved cookie string is empty.
        AppPreferences.getInstance().setQuqiId(-1);
        AppPreferences.getInstance().setPassportId("");
        CookieManager.getInstance().removeAllCookie();
        QuqiLog.log("quqi", "clearCookie: -----------------" + "2");
    }

    public static String getUserAgent() {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(MyApplication.getInstance());
            } catch (Exception e) {
                // Falls back to the JVM http.agent property when the WebView default can't be
                // read.
                userAgent = System.getProperty("http.agent");
            }

        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }

        // App type 2 gets quqibg, 1 gets quqipan, and any other id gets quqitaskapp.
        if (MyApplication.getInstance().getAppTypeId() == 2) {
            sb.append(" quqibg");
        } else if (MyApplication.getInstance().getAppTypeId() == 1) {
            sb.append(" quqipan");
        } else {
            sb.append(" quqitaskapp");
        }
        return sb.toString();
    }

    public static boolean isLoggedIn() {
        return !"".equals(AppPreferences.getInstance().getUserCookie());
    }

    public static void logout() {
        DatabaseManager.getInstance().getTaskAlarmDao().clearAlarms();
        AppPreferences.getInstance().setCommentUnread(0);
        // ShortcutBadger.removeCount clears the number shown on the launcher icon.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(MyApplication.getInstance());
        SelectPicState.getInstance().resetNotification();
        SessionHelper.clearCookies();
    }
}
