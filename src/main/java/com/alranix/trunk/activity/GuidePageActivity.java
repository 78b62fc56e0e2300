/*
 * Runs a six-page onboarding pager. initViews inflates the pages and colours part of some texts
 * with spans. initListeners fades in page one's texts right away, and the texts of pages two to
 * five the first time each page is selected. The next arrows move forward one page, and both skip
 * and the final start button call enterApp, which opens the main or login screen and passes along
 * the launching intent's extras and data. initData calls AppPreferences.disableGuidePage.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alranix.trunk.R;
import com.alranix.trunk.adapter.ListPagerAdapter;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.util.AppPreferences;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.SessionHelper;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {
    private ViewPager guidePager;
    private TextView skipText;

    private TextView guide1Text1;
    private TextView guide1Text2;
    private TextView guide1Text3;
    private TextView guide1Text4;

    private TextView guide2Text1;
    private LinearLayout guide2Layout;

    private TextView guide3Text1;
    private TextView guide3Text2;

    private TextView guide4Text1;
    private TextView guide4Text2;
    private TextView guide4Text3;

    private TextView guide5Text1;
    private LinearLayout guide5Layout;
    private ImageView guide5Icon;

    private TextView startButton;

    private List<View> guidePages;
    private ListPagerAdapter guidePagerAdapter;

    @Override
    protected void initViews() {
        // Sets the shared showWebLoading flag as soon as this screen builds its views.
        SelectPicState.getInstance().showWebLoading = true;
        toolbar.setVisibility(View.GONE);

        guidePager = findViewById(R.id.viewpager);
        skipText = findViewById(R.id.tv_skip_guide);

        guidePages = new ArrayList<>();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View guide1View = layoutInflater.inflate(R.layout.guide_1_layout, null);
        View guide2View = layoutInflater.inflate(R.layout.guide_2_layout, null);
        View guide3View = layoutInflater.inflate(R.layout.guide_3_layout, null);
        View guide4View = layoutInflater.inflate(R.layout.guide_4_layout, null);
        View guide5View = layoutInflater.inflate(R.layout.guide_5_layout, null);
        View guide6View = layoutInflater.inflate(R.layout.guide_6_layout, null);

        guide1Text1 = guide1View.findViewById(R.id.tv_guide_1_1);
        guide1Text2 = guide1View.findViewById(R.id.tv_guide_1_2);
        guide1Text3 = guide1View.findViewById(R.id.tv_guide_1_3);
        guide1Text4 = guide1View.findViewById(R.id.tv_guide_1_4);

        guide2Text1 = guide2View.findViewById(R.id.tv_guide_2_1);
        guide2Layout = guide2View.findViewById(R.id.tv_guide_2_2);

        guide3Text1 = guide3View.findViewById(R.id.tv_guide_3_1);
        guide3Text2 = guide3View.findViewById(R.id.tv_guide_3_2);

        guide4Text1 = guide4View.findViewById(R.id.tv_guide_4_1);
        guide4Text2 = guide4View.findViewById(R.id.tv_guide_4_2);
        guide4Text3 = guide4View.findViewById(R.id.tv_guide_4_3);
        
        guide5Text1 = guide5View.findViewById(R.id.tv_guide_5_1);
        guide5Layout = guide5View.findViewById(R.id.tv_guide_5_2);
        guide5Icon = guide5View.findViewById(R.id.iv_item_icon);

        startButton = guide6View.findViewById(R.id.tv_start);



        SpannableStringBuilder txt1Spannable = new SpannableStringBuilder("点击[添加任务]");
        // Indices 2 to 8, end exclusive, colour the bracketed part "[添加任务]", the last six
        // characters of the text.
        txt1Spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D4A5")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guide1Text3.setText(txt1Spannable);

        SpannableStringBuilder txt2Spannable = new SpannableStringBuilder("先点击任务名称进入详情");
        // Indices 9 to 11 colour the last two characters, "详情".
        txt2Spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D4A5")), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guide3Text2.setText(txt2Spannable);
        // The same Spannable object is set on both page-three and page-four texts.
        guide4Text2.setText(txt2Spannable);


        SpannableStringBuilder txt3Spannable = new SpannableStringBuilder("然后点击参与人来添加任务成员");
        // Indices 8 to 14 colour the last six characters, "添加任务成员".
        txt3Spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00D4A5")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guide4Text3.setText(txt3Spannable);

        guidePages.add(guide1View);
        guidePages.add(guide2View);
        guidePages.add(guide3View);
        guidePages.add(guide4View);
        guidePages.add(guide5View);
        guidePages.add(guide6View);
        guidePagerAdapter = new ListPagerAdapter(guidePages);
        guidePager.setAdapter(guidePagerAdapter);
    }

    /**
     * Views fade in one after another: the first starts at 500 ms and each next one 1000 ms later,
     * each lasting 1000 ms. For page one's four texts, starts are at 0.5, 1.5, 2.5 and 3.5 s, and
     * the last ends at 4.5 s. setFillAfter keeps them opaque, and a null or empty list does
     * nothing.
     */
    public void fadeInViews(List<View> views) {
        if (views != null && views.size() >= 1) {
            int startDelay = 500;
            for (View view : views) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
                view.startAnimation(fadeIn);
                fadeIn.setFillAfter(true);
                fadeIn.setDuration(1000);
                fadeIn.setStartOffset(startDelay);
                startDelay += 1000;
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initListeners() {
        List<View> guide1list = new ArrayList<>();
        guide1list.add(guide1Text1);
        guide1list.add(guide1Text2);
        guide1list.add(guide1Text3);
        guide1list.add(guide1Text4);
        fadeInViews(guide1list);

        final List<View> guide2list = new ArrayList<>();
        guide2list.add(guide2Text1);
        guide2list.add(guide2Layout);

        final List<View> guide3list = new ArrayList<>();
        guide3list.add(guide3Text1);
        guide3list.add(guide3Text2);

        final List<View> guide4list = new ArrayList<>();
        // On page four only the third text is animated; the first two are left as they are.
        guide4list.add(guide4Text3);

        final List<View> guide5list = new ArrayList<>();
        guide5list.add(guide5Text1);
        guide5list.add(guide5Layout);

        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                QuqiLog.log("quqi", "onPageSelected: " + position);
                // The skip label is formatted with the one-based page number, so position 2 shows
                // 3.
                skipText.setText(getString(R.string.skip_guide_text, position + 1));

                //根据position播放动画
                if (position == 1) {
                    fadeInViews(guide2list);
                    // Clearing the list makes the fade run only the first time a page is selected;
                    // later selections pass an empty list, which does nothing.
                    guide2list.clear();
                } else if (position == 2) {
                    fadeInViews(guide3list);
                    guide3list.clear();
                } else if (position == 3) {
                    fadeInViews(guide4list);
                    guide4list.clear();
                } else if (position == 4) {
                    fadeInViews(guide5list);
                    guide5list.clear();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterApp();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterApp();
            }
        });

        // Stops before the last page, so arrows are looked up on pages 0 to 4 only.
        for (int i = 0; i < guidePages.size() - 1; i++) {
            View nextView = guidePages.get(i).findViewById(R.id.iv_next_page);
            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the fifth page (index 4) by its arrow first switches its icon to the
                    // selected checkbox.
                    if (guidePager.getCurrentItem() == 4) {
                        guide5Icon.setImageResource(R.drawable.ic_checkbox_selected);
                    }
                    guidePager.setCurrentItem(guidePager.getCurrentItem() + 1);
                }
            });
        }
    }

    @Override
    protected void initData() {
        AppPreferences.getInstance().disableGuidePage();
    }

    public void enterApp() {
        Intent launchIntent;
        if (SessionHelper.isLoggedIn()) {
            launchIntent = new Intent(context, MainActivity.class);
        } else {
            launchIntent = new Intent(context, LoginGuideActivity.class);
        }
        // Extras and the data URI of the intent that opened the guide are copied, so the next
        // screen receives what this one was launched with.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchIntent.putExtras(bundle);
        }
        launchIntent.setData(getIntent().getData());
        startActivity(launchIntent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_page_layout;
    }
}
