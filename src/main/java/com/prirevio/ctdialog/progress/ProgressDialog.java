/*
 * Presents a progress bar dialog whose text line shows either a custom message or a percentage.
 * Construction only stores settings. onCreate inflates the layout, sizes the window and applies
 * the stored message, after which setProgress or updateProgress move the bar and may overwrite
 * that text. Cancelling runs the framework cancel and then the optional callback.
 */
package com.prirevio.ctdialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.util.DensityUtils;
import com.prirevio.ctdialog.listener.OnDialogCancelListener;

/**
 * function: 进度条对话框
 */

public class ProgressDialog extends AppCompatDialog {

    /**
     * 上下文环境
     */
    private Context context = null;

    /**
     * 提示字符串
     */
    private String message;

    /**
     * messagetxt
     */
    private TextView messageView;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 取消回调接口
     */
    private OnDialogCancelListener cancelCallback;

    /**
    * 构造函数
    *
    * @param context 上下文环境对象
    */
    public ProgressDialog(Context context) {
        // Defaults: no message, cancelable by back press but not by outside touch, and no
        // callback.
        this(context, null, true, false, null);
    }

    /**
     * 通过构造方式设置对话框的属性 <br>
     *
     * @param context    环境上下文
     * @param msg        对话框中的提示信息获内容
     * @param cancelable 设置对话框是否取消。即用户是否可以通过点击返回键关闭。 <br>
     *                   true表示 可取消 <br>
     *                   false表示 不可取消 <br>
     * @param outCancel  设置对话框是否允许通过点击对话框外面取消。<br>
     *                   true表示 可以通过点击对话框外面取消 <br>
     *                   false表示 不可以通过点击对对话框外面取消 <br>
     * @param callback   取消回调接口
     */
    public ProgressDialog(Context context, String msg, boolean cancelable,
                          boolean outCancel, OnDialogCancelListener callback) {
        super(context);
        this.context = context;
        this.message = msg;
        this.cancelCallback = callback;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(outCancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the content behind to 0.4 and fixes the window width at 240dp over a transparent
        // background.
        params.dimAmount = 0.4f;
        params.width = DensityUtils.dp2px(context, 240f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setAttributes(params);

        messageView = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progressBar);

        setMessage(message);
    }

    /**
     * 对字符串内容进行更改设置
     *
     * @param message 更改的字符串内容
     */
    public void setMessage(String message) {
        // Before onCreate both views are null and nothing happens. Afterwards any non-null message
        // replaces the text, while null leaves it untouched.
        if (messageView != null && message != null) {
            messageView.setText(message);
        } else if (messageView != null && "".equals(message)) {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置进度条的进度大小
     *
     * @param progress 进度大小
     */
    public void setProgress(int progress) {
        // Always shows the percentage text along with the bar.
        updateProgress(progress, true);
    }

    /**
     * 设置进度条的进度大小
     *
     * @param progress  进度大小
     * @param showRatio 是否显示百分数
     */
    public void updateProgress(int progress, boolean showRatio) {
        // With showRatio, a progress of 42 writes 进度: 42% over any message; without it the text
        // stays as it was. Both views are null until onCreate, so earlier calls are dropped.
        if (messageView != null && showRatio) {
            messageView.setText("进度: " + progress + "%");
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The callback runs after the dialog's own cancel handling; dismiss() alone does not reach
        // it.
        if (cancelCallback != null) {
            cancelCallback.onDialogCancel();
        }
    }

    public void setCancelCallback(OnDialogCancelListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void show() {
        super.show();
    }
}
