/*
 * Pages full screen through pictures passed in through the SelectPicState singleton, which
 * supplies selectedPics, browseIndex and isPreviewOnly. initData picks the first URL to show for
 * each picture, preferring the mid-size image when an original also exists. loadPicture fetches
 * the original, or the mid image if there is none, through Glide to show it or to save a copy. The
 * "view original" control is shown by updateOriginButton only for the current page, and only after
 * the adapter reports a failed original load. initData uses pictureAdapter, which initListeners
 * creates.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alranix.trunk.GlideHelper;
import com.alranix.trunk.R;
import com.alranix.trunk.adapter.PreviewPagerAdapter;
import com.alranix.trunk.callback.IndexListener;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.SelectPic;
import com.alranix.trunk.util.FileUtil;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.widget.CTViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowsePicturesActivity extends BaseActivity {
    private CTViewPager viewPager;
    private RelativeLayout originLayout;
    private TextView originText;
    private RelativeLayout downloadLayout;

    private List<SelectPic> selectPicList;
    private PreviewPagerAdapter pictureAdapter;
    /**
     * Index of the page on screen. updateOriginButton ignores any other position, so callbacks for
     * pages off screen don't change the shared controls.
     */
    private int currentPosition = 0;

    @Override
    protected void preInit() {
        super.preInit();
        //取消状态栏设置
        setStatusBarEnabled(false);
    }

    @Override
    protected void initViews() {
        toolbar.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewpager);
        originLayout = findViewById(R.id.rl_view_origin);
        originText = findViewById(R.id.tv_origin_text);
        downloadLayout = findViewById(R.id.rl_download);

        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // The visible frame's width and height are shared through SelectPicState's frameWidth and
        // frameHeight fields.
        SelectPicState.getInstance().frameWidth = visibleFrame.width();
        // The frame is measured here so the values are stored before the pager adapter is built in
        // initListeners.
        SelectPicState.getInstance().frameHeight = visibleFrame.height();
    }

    @Override
    protected void initListeners() {
        // Starts empty and is replaced in initData by the shared list, if one was provided.
        selectPicList = new ArrayList<>();
        pictureAdapter = new PreviewPagerAdapter(context, selectPicList);
        viewPager.setAdapter(pictureAdapter);
        viewPager.addOnPageChangeListener(new CTViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //根据页面滑动切换原图按钮
                BrowsePicturesActivity.this.currentPosition = position;
                BrowsePicturesActivity.this.updateOriginButton(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        originLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击查看原图
                loadPicture(false, currentPosition);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击下载
                loadPicture(true, currentPosition);
            }
        });

        pictureAdapter.setListener(new IndexListener() {
            @Override
            public void onPageClick(int position) {
                // Clears the shared list before closing, so a later launch without a new list
                // finds null and shows no pictures.
                SelectPicState.getInstance().selectedPics = null;
                finish();
            }

            @Override
            public void onOriginalLoadFailed(int position) {
                // Marks the picture as needing the "view original" control. The control only
                // changes if this is the current page.
                selectPicList.get(position).isShowOriginBt = true;
                updateOriginButton(position);
            }
        });
    }

    @Override
    protected void initData() {
        if (SelectPicState.getInstance().selectedPics != null) {
            selectPicList = SelectPicState.getInstance().selectedPics;
            QuqiLog.log("quqi", "initData: selectPicList.size = " + selectPicList.size());
            //处理一下图片显示规则，无原图则显示中图
            if (selectPicList != null && selectPicList.size() > 0) {
                for (SelectPic selectPic : selectPicList) {
                    selectPic.currentUrl = "";
                    selectPic.isShowOriginBt = false;
                    selectPic.isNeedCheckNativeHasOrg = false;
                    // A picture counts as having a size only when that size's object and URL are
                    // both present.
                    selectPic.hasOrgPic = selectPic.org_pic != null && !TextUtils.isEmpty(selectPic.org_pic.url);
                    selectPic.hasMidPic = selectPic.mid_pic != null && !TextUtils.isEmpty(selectPic.mid_pic.url);

                    if (selectPic.hasOrgPic && selectPic.hasMidPic) {
                        selectPic.currentUrl = selectPic.mid_pic.url;
                        // With both sizes, the mid URL is shown first. The original still needs a
                        // check only when its URL differs from the mid one; if both URLs are
                        // equal, there is nothing more to load.
                        selectPic.isNeedCheckNativeHasOrg = !selectPic.mid_pic.url.equals(selectPic.org_pic.url);
                    } else if (selectPic.hasOrgPic) {
                        selectPic.currentUrl = selectPic.org_pic.url;
                        selectPic.isNeedCheckNativeHasOrg = false;
                    } else if (selectPic.hasMidPic) {
                        selectPic.currentUrl = selectPic.mid_pic.url;
                        selectPic.isNeedCheckNativeHasOrg = false;
                    } else {
                        // With neither URL, currentUrl stays "".
                        selectPic.isNeedCheckNativeHasOrg = false;
                    }
                    QuqiLog.log("quqi", "initData: currentURL：" + selectPic.currentUrl);
                }
                pictureAdapter.setPictures(selectPicList);

                //设置当前显示的item
                viewPager.setCurrentItem(SelectPicState.getInstance().browseIndex);
                // Set directly as well, because onPageSelected may not fire when the requested
                // item is already current, for example index 0.
                currentPosition = SelectPicState.getInstance().browseIndex;
            }
        }
        // INVISIBLE keeps the button's space in the layout in preview-only mode.
        downloadLayout.setVisibility(SelectPicState.getInstance().isPreviewOnly ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 点击查看原图或者下载
     */
    public void loadPicture(boolean isDownload, int position) {
        SelectPic selectPic = selectPicList.get(position);

        // Uses the original URL when one exists, otherwise the mid URL.
        String pictureUrl = selectPic.hasOrgPic ? selectPic.org_pic.url : selectPic.mid_pic.url;
        if (selectPic.isShowOriginBt) {
            // Progress text is shown only when the "view original" control is visible.
            originText.setText("下载中...");
        }
        GlideHelper
                .getRequestManager(context)
                .downloadOnly()
                .load(pictureUrl)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        if (isDownload) {
                            // downloadOnly puts the file in Glide's cache. A copy is then written
                            // to the download directory under a new media file name, and a media
                            // scan broadcast makes it visible to gallery apps.
                            String newFilePath = FileUtil.joinPath(FileUtil.getDownloadDir(), FileUtil.createMediaFileName(0));
                            FileUtil.copyFile(resource.getPath(), newFilePath);
                            QuqiLog.log("quqi", "onResourceReady: path = " + resource.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newFilePath)));
                            sendBroadcast(intent);
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                        if (selectPic.isShowOriginBt) {
                            selectPic.isShowOriginBt = false;
                            updateOriginButton(position);
                        }
                        //更新url
                        selectPic.currentUrl = pictureUrl;
                        //设置不需要再次检查
                        selectPic.isNeedCheckNativeHasOrg = false;
                        pictureAdapter.setPictures(selectPicList);
                    }
                });
    }

    /**
     * 更新原图相关控件
     */
    public void updateOriginButton(int pos) {
        if (pos != currentPosition) {
            return;
        }
        if (SelectPicState.getInstance().isPreviewOnly) {
            originLayout.setVisibility(View.INVISIBLE);
            return;
        }

        SelectPic selectPic = selectPicList.get(pos);
        QuqiLog.log("quqi", "switchIsShowOriginBt: " + selectPic.isShowOriginBt);
        if (selectPic.isShowOriginBt) {
            originLayout.setVisibility(View.VISIBLE);
            // The label is the view_origin_pic string, formatted with the original's size from
            // FileUtil.formatFileSize.
            originText.setText(String.format(getString(R.string.view_origin_pic), FileUtil.formatFileSize(selectPic.org_pic.size)));
        } else {
            originLayout.setVisibility(View.INVISIBLE);
        }
    }

    //Activity退出的动画
    @Override
    public void finish() {
        super.finish();
        //第一个参数表示上一个Activity进入动画
        //第二个参数表示这个this的Activity退出动画
        overridePendingTransition(0, com.luck.picture.lib.R.anim.a3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_pictures_layout;
    }
}
