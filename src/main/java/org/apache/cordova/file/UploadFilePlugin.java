/*
 * Cordova plugin that uploads a file from the WebView. execute reads four positional arguments
 * into fields: quqiId, treeId, parentId and the file path. For the uploadAvatar action it hands
 * them to a FileUploader. The uploader's listener then reports success, or the failure message,
 * through the callback context.
 */
package org.apache.cordova.file;

import android.content.Context;

import com.alranix.trunk.callback.StringResultListener;
import com.alranix.trunk.util.FileUploader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UploadFilePlugin extends CordovaPlugin {
    private String filePath = null;
    private Context mContext;
    private String quqiId;
    private String treeId;
    private String parentId;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mContext = cordova.getActivity();
        // quqiId, treeId, parentId and filePath are all required
        if(args.length() < 4){
            callbackContext.error("参数错误!");
            return false;
        }
        // get(i).toString() turns any JSON value, including numbers, into its string form before
        // it is stored.
        quqiId = args.get(0).toString();
        treeId = args.get(1).toString();
        parentId = args.get(2).toString();
        filePath = args.get(3).toString();
        if("uploadAvatar".equals(action)){
            FileUploader fileUploader = new FileUploader(mContext, filePath, quqiId, treeId, parentId, new StringResultListener() {
                @Override
                public void onSuccess(String data) {
                    callbackContext.success();
                }

                @Override
                public void onFailure(String message) {
                    callbackContext.error(message);
                }
            });
            // The callback context is answered from the listener, not from execute's return value,
            // so true here only means the action was accepted.
            fileUploader.confirmUpload();
        }
        return true;
    }

}
