/*
 * Base screen for the app's activities. onCreate sets the shared frame layout, inflates the
 * subclass layout into its content area and wires the toolbar to onToolbarClick, then calls
 * initViews, initListeners and initData in that order. Subclasses supply those hooks and
 * getLayoutId, and may override preInit and the toolbar click hooks. They also get a lazily
 * created loading dialog and MobclickAgent pause/resume tracking.
 */
package com.alranix.trunk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prirevio.ctdialog.listener.OnDialogCancelListener;
import com.prirevio.ctdialog.loading.LoadingDialog;
import com.alranix.trunk.R;
import com.alranix.trunk.util.StatusBarUtils;
import com.alranix.trunk.widget.CTToolbar;
import com.umeng.analytics.MobclickAgent;

/**
 * 公共界面
 */

public abstract class BaseActivity extends AppCompatActivity implements CTToolbar.OnToolbarClickListener {

    /**
     * Read only once in onCreate, right after preInit, so changing it later has no effect on the
     * current screen.
     */
    protected boolean statusBarEnabled = true;
    protected CTToolbar toolbar;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the status bar step, so a subclass can call setStatusBarEnabled(false) here.
        preInit();

        if(statusBarEnabled) {
            // 设置沉浸式状态栏
            StatusBarUtils.setStatusBarColor(this,
                    ContextCompat.getColor(this, R.color.statusBarColor),
                    0);
        }

        setContentView(R.layout.activity_base_layout);

        // Set before the init hooks so their listeners can use it; showLoading also builds its
        // dialog from it.
        context = this;

        // A value of 0 or less leaves the content area empty; a positive id is inflated and
        // attached to layout_content.
        if(getLayoutId() > 0){
            FrameLayout layoutRealContent = findViewById(R.id.layout_content);
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(getLayoutId(), layoutRealContent);
        }

        // The toolbar comes from the base layout, so it is assigned before initViews runs in every
        // subclass.
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // 设置toolbar监听
        toolbar.setToolbarClickListener(this);


        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void setStatusBarEnabled(boolean enable){
        statusBarEnabled = enable;
    }

    protected void setToolbarTitle(String title){
        if(toolbar != null){
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onToolbarClick(int which) {
        // which is compared with ClickArea ordinals, and any value other than these three is
        // ignored.
        if(CTToolbar.ClickArea.LEFT_AREA.ordinal() == which){
            onLeftClick();
        }else if(CTToolbar.ClickArea.RIGHT_ICON.ordinal() == which){
            onRightIconClick();
        }else if(CTToolbar.ClickArea.RIGHT_TITLE.ordinal() == which){
            onRightTitleClick();
        }
    }

    /**
     * The default left-area action closes the screen; subclasses override it to add steps.
     */
    protected void onLeftClick(){
        finish();
    }

    protected void onRightIconClick(){

    }

    protected void onRightTitleClick(){

    }


    protected LoadingDialog loadingDialog;
    /**
     * Keeps one dialog per activity, created on the first call; a call while it is showing only
     * updates the message.
     */
    public void showLoading(String tip){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(context);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        loadingDialog.setMessage(tip);
        loadingDialog.setCancelCallback(new OnDialogCancelListener() {
            @Override
            public void onDialogCancel() {

            }
        });
    }
    /**
     * Does nothing if showLoading was never called.
     */
    public void hideLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }



    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    protected abstract int getLayoutId();


    /**
     * Hook that runs before any view exists.
     */
    protected void preInit(){}

}
