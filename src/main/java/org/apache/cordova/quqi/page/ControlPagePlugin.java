package org.apache.cordova.quqi.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alranix.trunk.activity.LoginGuideActivity;
import com.alranix.trunk.activity.WebViewDetailActivity;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ControlPagePlugin extends CordovaPlugin {
    private Context mContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        QuqiLog.log("quqi", "execute: ControlPagePlugin - " + action);
        if ("appOpenInnerBrowser".equals(action)) {
            if (args.length() < 1) {
                callbackContext.error("参数错误");
                return false;
            }
            String url = args.getString(0);
            Intent intent = new Intent(cordova.getActivity(), WebViewDetailActivity.class);
            intent.putExtra("url", url);
            cordova.getActivity().startActivity(intent);
        } else if ("backToLoginGuidePage".equals(action)) {
            SessionHelper.logout();
            cordova.getActivity().startActivity(new Intent(cordova.getActivity(), LoginGuideActivity.class));
            cordova.getActivity().finish();
        } else if ("notifyPageLoadFinished".equals(action)) {
            Intent intent = new Intent("NOTIFY_PAGE_LOAD_FINISHED");
            mContext.sendBroadcast(intent);
        } else if ("openUrlInBrowser".equals(action)) {
            if (args.length() < 1) {
                callbackContext.error("参数错误");
                return false;
            }
            String url = args.getString(0);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Intent choseBroswerIntent = Intent.createChooser(intent, "请选择浏览器");
            cordova.getActivity().startActivity(choseBroswerIntent);
        }

        return true;
    }
}
