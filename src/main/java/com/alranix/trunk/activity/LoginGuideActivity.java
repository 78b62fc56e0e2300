/*
 * Shows a three-page swipeable guide with one indicator dot per page and three buttons, then hands
 * over to MainActivity. The phone and register buttons forward at once with page id 2 or 1. The WX
 * button only starts an external login; once SelectPicState holds a non-empty wxAuthCode, onResume
 * calls loginByWx, and an err of 0 from the server leads to MainActivity with page id 0. The
 * SelectPicState singleton is the shared state: this screen sets showWebLoading, and MainActivity
 * reads it. Both initData and onNewIntent log the session out through processIntentData.
 */
package com.alranix.trunk.activity;

import com.alranix.trunk.R;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alranix.trunk.adapter.ListPagerAdapter;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;
import com.alranix.trunk.wxapi.WXLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private TextView loginByWxText, loginByPhoneText, registerText;
    private List<View> guideViews;
    private List<ImageView> dotViews;
    private ListPagerAdapter guideAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_guide_layout;
    }

    @Override
    protected void initViews() {
        toolbar.setVisibility(View.GONE);

        // Makes MainActivity's showLoadingView add the animated overlay instead of the splash
        // background, and keeps MainActivity.onCreate from going fullscreen; showLoadingView
        // resets the flag after one use.
        SelectPicState.getInstance().showWebLoading = true;
        viewPager = findViewById(R.id.viewpager);
        dotLayout = findViewById(R.id.linear_dot);
        loginByWxText = findViewById(R.id.tv_login_by_wx);
        loginByPhoneText = findViewById(R.id.tv_login_by_phone);
        registerText = findViewById(R.id.tv_register);

        guideViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The number of pages added here sets how many dots initDots creates, so a fourth page
        // would also get a fourth dot.
        View view1 = inflater.inflate(R.layout.login_guide1_layout, null);
        View view2 = inflater.inflate(R.layout.login_guide2_layout, null);
        View view3 = inflater.inflate(R.layout.login_guide3_layout, null);
        guideViews.add(view1);
        guideViews.add(view2);
        guideViews.add(view3);

        guideAdapter = new ListPagerAdapter(guideViews);
        viewPager.setAdapter(guideAdapter);

        // initDots sizes its loop from guideViews, so it has to run after the list is filled.
        initDots();
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                QuqiLog.log("quqi", "onPageSelected: " + position);
                // Only the dot at the selected position gets the selected drawable. For example,
                // position 1 of 3 gives normal, select, normal. This relies on dotViews having one
                // entry per page.
                for (int index = 0; index < dotViews.size(); index++) {
                    if (index == position) {
                        dotViews.get(index).setImageResource(R.drawable.ic_dot_select);
                    } else {
                        dotViews.get(index).setImageResource(R.drawable.ic_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        loginByWxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WXLogin.getInstance(context).login();
            }
        });
        loginByPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page id 2 makes MainActivity load its login route, 1 its register route, and 0
                // the plain launch URL.
                gotoMainActivity(2);
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMainActivity(1);
            }
        });
    }

    @Override
    protected void initData() {
        processIntentData();
    }

    /**
     * Shows a loading dialog and sends the stored auth code. Both failure paths, a non-zero err
     * and an exception, hide the dialog and show the same toast.
     */
    public void loginByWx() {
        showLoading("登录中....");

        RequestController.INSTANCE.wxLogin(SelectPicState.getInstance().wxAuthCode, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse res) {
                hideLoading();

                // Any non-zero err counts as a failed login and keeps the user on this screen.
                if (res.err != 0) {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                bindGtIfLoggedIn();
                gotoMainActivity(0);
            }

            @Override
            public void onException(Throwable e) {
                hideLoading();
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs right after wxLogin returns, whatever the outcome of the request.
        SelectPicState.getInstance().clearCallback();
    }

    /**
     * Calls bindGT only when a user cookie is stored; TextUtils.isEmpty treats both null and "" as
     * absent. The null argument leaves no callback for the result.
     */
    public void bindGtIfLoggedIn() {
        String cookie = AppPreferences.getInstance().getUserCookie();
        QuqiLog.log("quqi", "bindGT: cookie:" + cookie);

        if (!TextUtils.isEmpty(cookie)) {
            RequestController.INSTANCE.bindGT(null);
        }
    }

    public void initDots() {
        dotViews = new ArrayList<>();
        // Ten dp converted to pixels for this screen's density, for example 30 px at density 3.
        // The value serves as the dot's width, its height and the gap between dots.
        int dotHeight = com.prirevio.ctdialog.util.DensityUtils.dp2px(context, 10.0F);
        for (int index = 0; index < guideViews.size(); index++) {
            ImageView dotImage = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotHeight, dotHeight);
            // Every dot after the first gets a left margin of one dot size, so three dots span
            // five dot widths. The first dot starts selected to match page 0.
            if (index > 0) {
                params.leftMargin = dotHeight;
                dotImage.setImageResource(R.drawable.ic_dot_normal);
            } else {
                dotImage.setImageResource(R.drawable.ic_dot_select);
            }
            dotImage.setLayoutParams(params);

            dotViews.add(dotImage);
            dotLayout.addView(dotImage);
        }
    }

    /**
     * Reuses the current intent, so its data and extras travel on to MainActivity, which reads
     * "goto_target_page" once in onCreate. finish() keeps Back from returning to this screen.
     */
    public void gotoMainActivity(int pageId) {
        Intent intent = getIntent();
        intent.putExtra("goto_target_page", pageId);
        intent.setClass(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //handle wx auto login
        if (!TextUtils.isEmpty(SelectPicState.getInstance().wxAuthCode)) {
            loginByWx();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later gotoMainActivity would forward the old intent's extras.
        setIntent(intent);
        processIntentData();
    }

    public void processIntentData() {
        SessionHelper.logout();
    }

}
