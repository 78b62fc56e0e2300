/*
 * Builds the app's requests to its server API and hands them to the HTTP layer. Each method starts
 * from a fresh sorted map from getCommonParams, fills in its fields, and passes it to
 * HttpController with the endpoint URL and a Gson TypeToken for ESResponse of the expected payload
 * class. WeChat login is the one method that goes through WxHttpController instead. Several
 * requests read shared app state rather than taking arguments: the app type id from MyApplication,
 * the push client id from SelectPicState and the passport id from AppPreferences. Uploads and
 * downloads return the HttpTracker from HttpController, and the other calls report back only
 * through their callback.
 */
package com.alranix.trunk.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.core.HttpController;
import com.alranix.trunk.http.core.HttpTracker;
import com.alranix.trunk.http.iterface.ApiUrl;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.iterface.UploadCallback;
import com.alranix.trunk.http.res.CheckFileRes;
import com.alranix.trunk.http.res.CheckSwitchRes;
import com.alranix.trunk.http.res.CheckVersionRes;
import com.alranix.trunk.http.res.DirectoryRes;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.InitDataRes;
import com.alranix.trunk.http.res.LastVisitRes;
import com.alranix.trunk.http.res.LoginRes;
import com.alranix.trunk.http.res.PreviousRes;
import com.alranix.trunk.http.res.RegisterRes;
import com.alranix.trunk.http.res.UploadAvatarRes;
import com.alranix.trunk.http.res.UploadFileRes;
import com.alranix.trunk.http.res.VideoRecordParamsRes;
import com.alranix.trunk.model.UploadFileInfo;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.AppUtils;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.wxapi.http.WxHttpController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Single-constant enum used as a singleton: callers go through INSTANCE, and since it holds no
 * mutable fields, each method only assembles a request and forwards it.
 */
public enum RequestController {
    INSTANCE;

    public static final int RESPONSE_SUCCESS = 0;
    public static final int SESSION_TIMEOUT = 1;

    /**
     * Returns a new empty TreeMap on every call, so no request shares or leaks fields into
     * another; keys iterate in sorted order whatever order they are put in.
     */
    public static TreeMap<String, String> getCommonParams() {
        return new TreeMap<String, String>();
    }


    /**
     * 切换线上host的检查版本
     */
    public void checkSwitchHost(HttpCallback callback) {
        // GET with no parameters; the absolute address goes through ApiUrl.serverUrl rather than
        // ApiUrl.getUrl, which the relative paths below use.
        HttpController.INSTANCE.doGet(ApiUrl.serverUrl("https://app.example/auth/getVersion"), new TypeToken<ESResponse<CheckSwitchRes>>(){}.getType(), callback);
    }

    public void checkVersion(Context context, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("apiToken", "YOUR_API_TOKEN");
        params.put("packageName", context.getPackageName());
        // The version code is turned into a string by concatenation, so code 42 is sent as "42".
        params.put("build", AppUtils.getVersionCode(context) + "");
        params.put("passport_id", AppPreferences.getInstance().getPassportId());
        HttpController.INSTANCE.doPost(ApiUrl.serverUrl("https://update.app.example:7001/api/checkUpdate"), params, new TypeToken<ESResponse<CheckVersionRes>>(){}.getType(), callback);
    }
    /**
     * 登录
     */
    public void loginByPwd(String phone, String pwd, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("phone", phone);
        params.put("password", pwd);
        // Password login; the reply is parsed into LoginRes, the same payload type the
        // verification-code login below expects.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/person/login/password"), params, new TypeToken<ESResponse<LoginRes>>(){}.getType(), callback);
    }
    public void loginByVerifyCode(String phone, String code, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("phone", phone);
        params.put("validate_code", code);
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/person/login/phonecode"), params, new TypeToken<ESResponse<LoginRes>>(){}.getType(), callback);
    }

    public void wxLogin(String code, HttpCallback callback) {
        int appId;
        // Maps the app type id to the id sent to the login endpoint: type 2 gives 3001, type 1
        // gives 3000, and any other value, including 0 or 3, gives 3002.
        if (MyApplication.getInstance().getAppTypeId() == 2) {
            appId = 3001;
        } else if (MyApplication.getInstance().getAppTypeId() == 1) {
            appId = 3000;
        }else{
            appId = 3002;
        }
        TreeMap<String, String> params = getCommonParams();
        params.put("code", "" + code);
        params.put("wechat_app_id", "" + appId);
        // The code and app id travel in the query string of the URL handed to WxHttpController,
        // which receives no form body.
        WxHttpController.INSTANCE.request(ApiUrl.getUrl("/auth/wechat/mobile/login") + "?code=" + code + "&wechat_app_id=" + appId, new TypeToken<ESResponse<LoginRes>>() {}.getType(), callback);
    }

    /**
     * 获取验证码
     */
    public void getVerify(String phone, String type, HttpCallback callback) {
        // GET whose type and phone are concatenated into the query as given; the reply is parsed
        // with the LoginRes type.
        HttpController.INSTANCE.doGet(ApiUrl.getUrl("/auth/code") + "?type=" + type + "&phone=" + phone, new TypeToken<ESResponse<LoginRes>>(){}.getType(), callback);
    }
    /**
     * 验证手机号是否存在
     */
    public void checkPhoneIsRegistered(String phone, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("phone", phone);
        // Reuses the LoginRes response type for the registration check.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/person/register/check"), params, new TypeToken<ESResponse<LoginRes>>(){}.getType(), callback);
    }

    public void register(String phone, String code, String name, String pwd, String repwd, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("phone", phone);
        params.put("validate_code", code);
        params.put("name", name);
        params.put("password", pwd);
        // Both password fields are sent exactly as entered; nothing here compares them before
        // posting.
        params.put("confirm_password", repwd);
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/person/register"), params, new TypeToken<ESResponse<RegisterRes>>(){}.getType(), callback);
    }

    public void checkPassport(String quId, HttpCallback callback){
        TreeMap<String, String> params = getCommonParams();
        params.put("quqi_id", quId);
        // ESResponse<Object> leaves the payload unmapped to any model class.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/checkpassportsync"), params, new TypeToken<ESResponse<Object>>(){}.getType(), callback);
    }

    public void bindGT(HttpCallback callback){
        QuqiLog.log("app", "bindGT: ...... + clientId:"+SelectPicState.getInstance().pushClientId);
        // With no push client id the method returns without calling the callback, so a caller
        // waiting on it hears nothing; unbindGT handles the same case differently.
        if(TextUtils.isEmpty(SelectPicState.getInstance().pushClientId)){
            return;
        }
        TreeMap<String, String> params = getCommonParams();
        params.put("client_id", SelectPicState.getInstance().pushClientId);
        // App type 1 is sent as "0", and every other type id is sent as "2".
        params.put("app_type", "" + (MyApplication.getInstance().getAppTypeId()==1?0:2));
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/push/bindappclientid"), params, new TypeToken<ESResponse<Object>>(){}.getType(), callback);
    }

    public void unbindGT(HttpCallback callback){
        if(TextUtils.isEmpty(SelectPicState.getInstance().pushClientId)){
            // Reports success with a null result when there is no push client id, so a caller that
            // continues in onSuccess still proceeds.
            callback.onSuccess(null);
            return;
        }
        TreeMap<String, String> params = getCommonParams();
        params.put("client_id", SelectPicState.getInstance().pushClientId);
        params.put("app_type", "" + (MyApplication.getInstance().getAppTypeId()==1?0:2));
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/push/unbindappclientid"), params, new TypeToken<ESResponse<Object>>(){}.getType(), callback);
    }

    /**
     * 获取上一次访问的记录
     */
    public void getLastVisit(HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        // Sends the raw app type id, unlike the push calls, which remap it.
        params.put("quqi_type", "" + MyApplication.getInstance().getAppTypeId());
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/getPriorityVisitQuqiId"), params, new TypeToken<ESResponse<LastVisitRes>>(){}.getType(), callback);
    }
    /**
     * 初始化数据
     */
    public void initData(HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        // Only app type 3 adds the version field; for other types the post carries an empty map.
        if (MyApplication.getInstance().getAppTypeId() == 3){
            params.put("version", "5.4.2");
        }
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/auth/initdata"), params, new TypeToken<ESResponse<InitDataRes>>(){}.getType(), callback);
    }

    /**
     * 网盘树形文件列表
     */
    public void getDirList(int quId, int nodeId, int treeId, HttpCallback callback) {
        TreeMap<String, String> params = getCommonParams();
        params.put("quqi_id", "" + quId);
        params.put("node_id", "" + nodeId);
        params.put("tree_id", "" + treeId);
        // quqi_id is sent twice, in the query string and in the form body; the same pattern
        // repeats in makeDir and checkUploadFile.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/dir/ls") + "?quqi_id=" + quId, params, new TypeToken<ESResponse<DirectoryRes>>(){}.getType(), callback);
    }

    public void makeDir(int quqiId, int parentId, int treeId, String name, HttpCallback callback){
        TreeMap<String, String> params = getCommonParams();
        params.put("quqi_id", "" + quqiId);
        params.put("parent_id", "" + parentId);
        params.put("tree_id", "" + treeId);
        params.put("name", "" + name);
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/dir/mkDir") + "?quqi_id=" + quqiId, params, new TypeToken<ESResponse<DirectoryRes>>(){}.getType(), callback);
    }

    public void getPreviousNode(HttpCallback callback){
        TreeMap<String, String> params = getCommonParams();
        // No request fields; the reply is parsed as a list of PreviousRes entries.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/doc/last_copy_path"), params, new TypeToken<ESResponse<List<PreviousRes>>>(){}.getType(), callback);
    }

    public void checkUploadFile(String path, String quqiId, String treeId, String parentId, int uploadSelect, HttpCallback callback) {
        File file = new File(path);
        TreeMap<String, String> params = getCommonParams();
        params.put("quqi_id", quqiId);
        params.put("tree_id", treeId);
        params.put("parent_id", parentId);
        // File.length() returns 0 for a path that does not exist, so a missing file is checked as
        // size "0" rather than failing here.
        params.put("size", "" + file.length());
        params.put("filename", FileUtil.getFileNameFromPath(path));
        // -1 means leave the field out; any other value, including 0, is sent.
        if (uploadSelect != -1) {
            params.put("upload_select", "" + uploadSelect);
        }
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/doc/checkUploadFile") + "?quqi_id="+ quqiId, params, new TypeToken<ESResponse<CheckFileRes>>() {
        }.getType(), callback);
    }

    /**
     * 上传文件
     * @param filePath 文件地址
     */
    public HttpTracker uploadFile(String reUrl, String filePath, String token, String quqiId, String treeId, String parentId, UploadCallback callback) {
        // Empty paths and missing files return null without touching the callback, so callers must
        // null-check the tracker and report the failure themselves.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!new File(filePath).exists()) {
            return null;
        }
        TreeMap<String, String> params = getCommonParams();

        String fileName = FileUtil.getFileNameFromPath(filePath);

        params.put("t", token);
        // The "files" form field carries only the file name, while the content is attached below
        // as a separate entry keyed "files".
        params.put("files", fileName);
        params.put("quqi_id", quqiId);
        params.put("tree_id", treeId);
        params.put("parent_id", parentId);
        // reUrl is used as the full base here, not passed through ApiUrl.getUrl. The query repeats
        // the form values, with fileName percent-encoded.
        String url = reUrl + "?t=" + token + "&files=" + Uri.encode(fileName) + "&quqi_id=" + quqiId + "&tree_id=" + treeId + "&parent_id=" + parentId;

        List<UploadFileInfo> files = new ArrayList<>();
        files.add(new UploadFileInfo(filePath, "files"));

        // The parameter map is passed alongside the URL that already repeats the same values, so
        // both reach HttpController.doUpload.
        return HttpController.INSTANCE.doUpload(url, params, new TypeToken<ESResponse<UploadFileRes>>() {}.getType(), files, callback);
    }

    public HttpTracker uploadAvatar(String reUrl, String filePath, String quId, HttpCallback httpCallback){
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        if(!new File(filePath).exists()){
            return null;
        }
        // The whole image is read into memory and base64-encoded; an empty result aborts with
        // null, like the path checks above.
        String base64 = FileUtil.encodeFileToBase64(filePath);
        if(TextUtils.isEmpty(base64)){
            return null;
        }
        TreeMap<String, String> params = getCommonParams();
        // Always labelled as PNG in the data URI, whatever the file's real format.
        params.put("files", "data:image/png;base64," + base64);
        // quqi_id is left out when quId is null; an empty string would still be sent.
        if (quId != null) {
            params.put("quqi_id", quId);
        }
        // Unlike uploadFile, reUrl here is treated as a path and expanded by ApiUrl.getUrl, and
        // the request is a plain form post returning the tracker from doPost.
        return HttpController.INSTANCE.doPost(ApiUrl.getUrl(reUrl), params, new TypeToken<ESResponse<UploadAvatarRes>>(){}.getType(), httpCallback);
    }

    /**
     * 下载apk
     * @param url 网址
     */
    public HttpTracker downloadApk(String url, String version, UploadCallback downloadCallback) {
        // The two download methods differ only in the second argument and the integer passed
        // third, 3 here and -1 in downloadFile; both use the UploadFileRes response type.
        return HttpController.INSTANCE.downloadFile(url, version, 3, new TypeToken<ESResponse<UploadFileRes>>() {}.getType(), downloadCallback);
    }

    /**
     * 下载文件
     * @param url 网址
     */
    public HttpTracker downloadFile(String url, String fileName, UploadCallback downloadCallback) {
        return HttpController.INSTANCE.downloadFile(url, fileName, -1, new TypeToken<ESResponse<UploadFileRes>>() {}.getType(), downloadCallback);
    }

    public void getVideoParams(String quId, HttpCallback callback){
        TreeMap<String, String> params = getCommonParams();
        params.put("quqi_id", quId);
        // Asks for video settings for one space; the reply is parsed into VideoRecordParamsRes.
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/api/vod/getVodQuality"), params, new TypeToken<ESResponse<VideoRecordParamsRes>>(){}.getType(), callback);
    }

    public void uploadErrorLog(String content, HttpCallback callback){
        TreeMap<String, String> params = getCommonParams();
        // The log text is posted as a single form field with no truncation or formatting here.
        params.put("content", content);
        HttpController.INSTANCE.doPost(ApiUrl.getUrl("/task/getFrontErrorLog"), params, new TypeToken<ESResponse<Object>>(){}.getType(), callback);
    }
}
