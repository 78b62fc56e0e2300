/*
 * Scans QR codes either live through the camera view or from one gallery image, and opens an
 * accepted result in the in-app web view screen. The camera runs between onStart and onStop, while
 * spotting runs only between onResume and onPause, so frames are decoded only while the screen is
 * in front. A gallery pick goes out under request code 243 and comes back in onActivityResult,
 * where the file is decoded on an IO thread and the text is handed back on the main thread. Both
 * paths end in openLink, which only forwards https links whose host is app.example.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.alranix.trunk.R;
import com.alranix.trunk.util.StatusBarUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QRCodeDecoderActivity extends BaseActivity implements QRCodeView.Delegate {
    private QRCodeView zxingView;

    @Override
    protected void initViews() {
        setTitleBarColors(R.color.black, R.color.white);
        setToolbarTitle("扫一扫");
        toolbar.getRightTitle().setVisibility(View.VISIBLE);
        toolbar.setRightTitle("相册");
        toolbar.setLeftIcon(R.drawable.ic_back_white);

        zxingView = (ZXingView) findViewById(R.id.zxingview);
        // setDelegate routes scan results and camera errors to this activity's two callbacks
        // below.
        zxingView.setDelegate(this);
    }

    /**
     * Colours the title bar, its titles and the status bar; both arguments are colour resources.
     */
    protected void setTitleBarColors(int backgroundColorRes, int textColorRes) {
        int background = ContextCompat.getColor(this, backgroundColorRes);
        int text = ContextCompat.getColor(this, textColorRes);
        toolbar.setBackgroundColor(background);
        ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).setTextColor(text);
        toolbar.getLeftTitle().setTextColor(text);
        toolbar.getRightTitle().setTextColor(text);
        StatusBarUtils.setStatusBarColor(this, background, 0);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qrcode_decoder_layout;
    }

    @Override
    protected void onRightTitleClick() {
        super.onRightTitleClick();
        // The request code 243 must match the case in onActivityResult, or the picked image is
        // never decoded; single selection with at most one image means one path comes back.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)
                .previewImage(false)
                .sizeMultiplier(0.7f)
                .isGif(false)
                .isCamera(false)
                .compress(false)
                .minimumCompressSize(100)
                .forResult(243);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan frame is redrawn whenever any result returns, including a cancelled pick.
        zxingView.showScanRect();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 243:
                    // get(0) relies on RESULT_OK carrying at least one picked item. Decoding a
                    // file is blocking work, so map runs on Schedulers.io() and the toast or
                    // navigation happens after observeOn switches back to the main thread.
                    Observable.just(PictureSelector.obtainMultipleResult(data).get(0))
                            .map(new Func1<LocalMedia, String>() {
                                @Override
                                public String call(LocalMedia media) {
                                    return QRCodeDecoder.syncDecodeQRCode(media.getPath());
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String result) {
                                    // A null or empty decode result means no code was found in the
                                    // image, so no link check is made.
                                    if (TextUtils.isEmpty(result)) {
                                        Toast.makeText(context, "未发现二维码", Toast.LENGTH_SHORT).show();
                                    } else {
                                        openLink(result);
                                    }
                                }
                            });
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(context, "识别错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Spotting is restarted before the link check, so if openLink rejects the link, scanning
        // carries on; an accepted link finishes the activity anyway.
        zxingView.startSpot();
        openLink(result);
    }

    public void openLink(String link) {
        if (!isAppLink(link)) {
            Toast.makeText(context, "不支持此链接", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, WebViewDetailActivity.class);
        intent.putExtra("url", link);
        startActivity(intent);
        // The scanner is finished after launching the web view, so going back from the page skips
        // it.
        finish();
    }

    private boolean isAppLink(String link) {
        if (link == null || link.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(link.trim());
        return "https".equalsIgnoreCase(uri.getScheme())
                && "app.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected void onPause() {
        super.onPause();
        zxingView.stopSpot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        zxingView.startSpot();
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.startCamera();
        zxingView.showScanRect();
    }

    @Override
    protected void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }
}
