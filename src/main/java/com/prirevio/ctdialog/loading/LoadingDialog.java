/*
 * Shows a small loading dialog with an optional message line, and reports cancellation to a
 * listener. The constructor only stores the message, the callback and the cancel flags. The views
 * exist only after onCreate inflates the layout, which then pushes the stored message through
 * setMessage. Cancelling, by back press or by an outside touch when allowed, runs the framework
 * cancel and then the callback.
 */
package com.prirevio.ctdialog.loading;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.util.DensityUtils;
import com.prirevio.ctdialog.listener.OnDialogCancelListener;

/**
 * function: 加载对话框
 */

public class LoadingDialog extends AppCompatDialog {

    private Context context = null;
    private String message;
    private TextView messageView = null;
    private OnDialogCancelListener cancelCallback;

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
    public LoadingDialog(Context context,
                         String msg,
                         boolean cancelable,
                         boolean outCancel,
                         OnDialogCancelListener callback) {
        super(context);
        this.context = context;
        this.message = msg;
        this.cancelCallback = callback;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(outCancel);
    }

    /**
    * 构造函数
    *
    * @param context 上下文环境对象
    */
    public LoadingDialog(Context context) {
        // Defaults: no message, back press cancels, outside touches do not, and no callback.
        this(context, null, true, false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios_loading_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Zero dim leaves the screen behind the dialog undarkened, and the window is a fixed 100dp
        // square on a transparent background.
        params.dimAmount = 0.0f;
        params.width = DensityUtils.dp2px(context, 100f);
        params.height = DensityUtils.dp2px(context, 100f);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setAttributes(params);
        messageView = findViewById(R.id.tv_msg);
        setMessage(message);
    }

    /**
     * 对增改字符串内容进行设置
     *
     * @param content 更改的字符串内容
     */
    public void setMessage(String content) {
        // Before onCreate messageView is null and this call changes nothing, so only the
        // constructor's message reaches the view at creation. Null or empty text hides the line
        // instead of leaving a blank gap.
        if (messageView != null && !TextUtils.isEmpty(content)) {
            messageView.setText(content);
            messageView.setVisibility(View.VISIBLE);
        } else if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        // The callback runs after the dialog's own cancel handling; a plain dismiss() does not
        // pass through here.
        super.cancel();
        if (cancelCallback != null) {
            cancelCallback.onDialogCancel();
        }
    }

    public void setCancelCallback(OnDialogCancelListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

}
