/*
 * Runs the app's HTTP calls as RxJava streams and hands the results to caller callbacks. Each
 * public request method creates an HttpTracker and builds a DisposableObserver. It records a weak
 * reference to that observer in requestMap under the tracker, then subscribes the Retrofit call on
 * the io scheduler with results observed on the Android main thread. JSON bodies are parsed with
 * the application's Gson into the caller's type and passed to onSuccess, and failures go to
 * onException. The returned tracker is the handle cancelRequest needs, and the map entry is
 * dropped on completion, error or cancellation.
 */
package com.alranix.trunk.http.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alranix.trunk.MyApplication;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.http.interceptor.DownloadProgressListener;
import com.alranix.trunk.http.interceptor.UploadProgressListener;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.iterface.HttpService;
import com.alranix.trunk.http.iterface.UploadCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.model.UploadFileInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 请求控制
 */

public enum HttpController {

    /**
     * The single shared instance, so every caller registers in and cancels from the same
     * requestMap.
     */
    INSTANCE;

    /**
     * Keyed by tracker identity. Values are weak, so the map never keeps a subscriber alive. An
     * entry is removed when its stream completes, fails or is cancelled.
     */
    private ConcurrentHashMap<HttpTracker, WeakReference<DisposableObserver>> requestMap;

    HttpController() {
        requestMap = new ConcurrentHashMap<>();
    }

    /**
     * Sends params as a POST to url and parses the body into type. The tracker is returned at
     * once, and the result arrives later on the main thread.
     */
    public HttpTracker doPost(final String url, Map<String, String> params, final Type type, final HttpCallback callback) {
        final HttpTracker tracker = new HttpTracker(url);
        DisposableObserver<ResponseBody> subscriber = new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody response) {
                // Reading and parsing the body run here on the main thread because of observeOn.
                // Any failure, even one thrown by onSuccess itself, is caught and reported through
                // onException without ending the stream, so a callback can see onSuccess followed
                // by onException.
                try {
                    Gson myGson = MyApplication.getInstance().getGson();
                    String json =  response.string();
                    QuqiLog.log("quqi", "onNext: json = " + json);
                    // type decides which concrete ESResponse shape Gson builds. JSON that does not
                    // fit it throws here and lands in the catch.
                    ESResponse res = myGson.fromJson(json, type);
                    if (callback != null) {
                        callback.onSuccess(res);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The entry is removed before the callback runs, so the map is already cleared
                // even if onException throws.
                requestMap.remove(tracker);
                if (callback != null) {
                    callback.onException(e);
                }
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                requestMap.remove(tracker);
            }
        };
        // The observer is registered before subscribing, so the tracker can be cancelled as soon
        // as it is returned.
        requestMap.put(tracker, new WeakReference<DisposableObserver>(subscriber));
        RetrofitClient.getInstance().createService(HttpService.class)
                .doPost(url, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return tracker;
    }
    /**
     * Follows the same flow as doPost, but as a GET with no parameters and without logging the raw
     * JSON.
     */
    public HttpTracker doGet(final String url,final Type type, final HttpCallback callback) {
        final HttpTracker tracker = new HttpTracker(url);
        DisposableObserver<ResponseBody> subscriber = new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody response) {
                try {
                    Gson myGson = MyApplication.getInstance().getGson();
                    ESResponse res = myGson.fromJson(response.string(), type);
                    if (callback != null) {
                        callback.onSuccess(res);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                requestMap.remove(tracker);
                if (callback != null) {
                    callback.onException(e);
                }
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                requestMap.remove(tracker);
            }
        };
        requestMap.put(tracker, new WeakReference<DisposableObserver>(subscriber));
        RetrofitClient.getInstance().createService(HttpService.class)
                .doGet(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return tracker;
    }

    /**
     * Downloads url to a file and delivers the saved path as res.data. With fileType 3 the file
     * goes to the temporary apk path, and nameOrVersion is the version, defaulting to "1.0.0".
     * Otherwise it goes to the download directory, named by nameOrVersion or, when that is empty,
     * by the Content-Disposition name.
     */
    public HttpTracker downloadFile(final String url, final String nameOrVersion, final int fileType, final Type type, final UploadCallback callback) {
        final HttpTracker tracker = new HttpTracker(url);
        //progress
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            @Override
            public void progress(long current, long total, boolean done) {
                if(callback!=null){
                    callback.progress(current,total,done);
                }
            }
        };

        //callback
        DisposableObserver<String> subscriber = new DisposableObserver<String>() {
            @Override
            public void onNext(String data) {
                // The saved path arrives only after the map step has written the whole file. An
                // exception thrown by onSuccess is only printed, and onException is not called for
                // it.
                try {
                    ESResponse<String> res = new ESResponse<>();
                    res.data = data;
                    if (callback != null) {
                        callback.onSuccess(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                // Transfer errors and errors thrown in the map step, such as a failed write or an
                // invalid file name, all arrive here.
                requestMap.remove(tracker);
                if (callback != null) {
                    callback.onException(e);
                }
            }
            @Override
            public void onComplete() {
                requestMap.remove(tracker);
            }
        };
        requestMap.put(tracker, new WeakReference<DisposableObserver>(subscriber));
        RetrofitClient.getInstance().createDownloadService(HttpService.class,downloadProgressListener)
                .downloadFile(url)
                .map(new Function<Response<ResponseBody>, String>() {
                    // Runs upstream of observeOn, on the io side of the chain, so the file write
                    // happens off the main thread before the path is emitted.
                    @Override
                    public String apply(Response<ResponseBody> response) throws Exception {
                        String disposition = response.headers().get("Content-Disposition");
                        // The header-derived name is worked out first but only used when fileType
                        // is not 3 and nameOrVersion is empty; for fileType 3 it is overwritten.
                        String path = FileUtil.getFileNameFromDisposition(disposition);
                        if(fileType == 3){
                            path = FileUtil.getTempApkPath(TextUtils.isEmpty(nameOrVersion) ? "1.0.0":nameOrVersion);
                        }else {
                            // Example: with nameOrVersion empty and a header-derived name
                            // "docs/report.pdf", the file is saved as "report.pdf" in the download
                            // dir. A nonempty nameOrVersion such as "a.txt" is used as given,
                            // without passing through toPlainFileName.
                            path = FileUtil.joinPath(FileUtil.getDownloadDir(),!TextUtils.isEmpty(nameOrVersion) ? nameOrVersion:toPlainFileName(path));
                        }
                        QuqiLog.log("quqi","call: path = "+path);
                        FileUtil.writeResponseToFile(response.body(),path);
                        return path;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return tracker;
    }

    /**
     * Uploads every file in fileList as multipart parts along with params, reports progress
     * through callback.progress and passes the parsed response to onSuccess. With a null or empty
     * fileList nothing is sent, no callback fires and the tracker is never registered, so
     * cancelRequest on it returns false.
     */
    public HttpTracker doUpload(String url, TreeMap<String, String> params, final Type type, List<UploadFileInfo> fileList, final UploadCallback callback) {
        final HttpTracker tracker = new HttpTracker(url);
        if(fileList!=null && fileList.size()>0){
            UploadProgressListener uploadProgressListener = new UploadProgressListener() {
                @Override
                public void progress(long current, long total, boolean done) {
                    if(callback!=null){
                        callback.progress(current,total,done);
                    }
                }
            };

            // The list is copied into an array because createMultipartBodyPartArray takes varargs.
            UploadFileInfo[] files = new UploadFileInfo[fileList.size()];
            fileList.toArray(files);
            MultipartBody.Part[] bodyParts = createMultipartBodyPartArray(files);
            DisposableObserver<ResponseBody> subscriber = new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody response) {
                    try {
                        Gson myGson = MyApplication.getInstance().getGson();
                        String json =  response.string();
                        QuqiLog.log("quqi", "onNext: json: " + json);
                        ESResponse res = myGson.fromJson(json, type);
                        if (callback != null) {
                            callback.onSuccess(res);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onException(e);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    requestMap.remove(tracker);
                    if (callback != null) {
                        callback.onException(e);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    requestMap.remove(tracker);
                }
            };
            requestMap.put(tracker, new WeakReference<DisposableObserver>(subscriber));
            // createUploadService receives this request's listener, which is where the progress
            // reports for this upload come from.
            RetrofitClient.getInstance().createUploadService(HttpService.class, uploadProgressListener).uploadFiles(url, params, bodyParts)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
        return tracker;
    }

    /**
     * Strips any directory part from a header-supplied name, so only a bare file name is joined to
     * the download directory. Example: "a/b/report.pdf" becomes "report.pdf", while "..", "." or
     * "" throw IOException, which the download stream turns into onError. A null name is returned
     * as null.
     */
    private static String toPlainFileName(String name) throws IOException {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return base;
    }

    /**
     * Builds one form-data part per file, keyed by fileKey, named by the last segment of filePath,
     * with the file itself as the body. It returns null for no input. A file whose derived name is
     * empty leaves its slot null and the array keeps the input length, so three files where the
     * second has no name give part, null, part.
     */
    public MultipartBody.Part[] createMultipartBodyPartArray(UploadFileInfo... uploadFiles) {
        if (uploadFiles == null || uploadFiles.length <= 0) {
            return null;
        }
        MultipartBody.Part[] parts = new MultipartBody.Part[uploadFiles.length];
        for (int i = 0; i < uploadFiles.length; i++) {
            UploadFileInfo info = uploadFiles[i];
            String fileName = FileUtil.getFileNameFromPath(info.filePath);
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(info.filePath);
                RequestBody fileBody = RequestBody.create(MultipartBody.FORM, file);
                parts[i] = MultipartBody.Part.createFormData(info.fileKey, fileName, fileBody);
            }
        }
        return parts;
    }

    //取消一个网络请求
    public boolean cancelRequest(HttpTracker tracker) {
        // Returns false for a null or unknown tracker, an ended or cancelled request, or a
        // subscriber already collected. Otherwise it calls dispose, drops the entry and returns
        // true.
        if (tracker == null) return false;
        WeakReference<DisposableObserver> reference = requestMap.get(tracker);
        if (reference == null) return false;
        DisposableObserver subscriber = reference.get();
        if (subscriber == null) return false;
        // dispose cuts the observer from its stream, so the terminal callbacks that normally
        // remove the entry cannot be relied on, and it is removed here instead.
        subscriber.dispose();
        requestMap.remove(tracker);
        return true;
    }
}
