/*
 * Pager adapter that previews a list of pictures, one page each, choosing a zoomable photo view
 * or, for long images, a subsampling view by the small picture's size. instantiateItem inflates a
 * page, then either loads the picture straight away or first checks Glide's cache for the original
 * file, and wires taps to the shared IndexListener. loadImage fetches a Bitmap with the small
 * picture as its thumbnail and hands it to whichever view is visible. setPictures replaces the
 * copied list, and because getItemPosition returns POSITION_NONE, every page is rebuilt.
 * destroyItem clears Glide work tied to the page view and removes it.
 */
package com.alranix.trunk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.alranix.trunk.AppRequestManager;
import com.alranix.trunk.GlideHelper;
import com.alranix.trunk.R;
import com.alranix.trunk.callback.IndexListener;
import com.alranix.trunk.filetype.SelectPicState;
import com.alranix.trunk.model.SelectPic;
import com.alranix.trunk.util.ImageCompressor;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.widget.BasePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends BasePagerAdapter {
    private Context context;
    private List<SelectPic> pictures;
    private int screenWidth;
    private int screenHeight;
    private IndexListener listener;
    private int targetWidth;
    private int targetHeight;

    /**
     * Copies the list and reads the frame size from the SelectPicState singleton once; later
     * changes to that state are not seen here.
     */
    public PreviewPagerAdapter(Context context, List<SelectPic> pictures) {
        this.context = context;
        this.pictures = new ArrayList<>();
        this.pictures.addAll(pictures);
        screenWidth = SelectPicState.getInstance().frameWidth;
        screenHeight = SelectPicState.getInstance().frameHeight;
        // 70 percent of the frame, truncated to int; a 1080 by 1920 frame gives 756 by 1344.
        targetWidth = (int) (SelectPicState.getInstance().frameWidth * 0.7);
        targetHeight = (int) (SelectPicState.getInstance().frameHeight * 0.7);
    }

    /**
     * Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild every page.
     */
    public void setPictures(List<SelectPic> pictures) {
        this.pictures.clear();
        this.pictures.addAll(pictures);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with attachToRoot false and added to container only at the end, after both
        // views are set up.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_preview_layout, container, false);
        final PhotoView imageView = view.findViewById(R.id.preview_image);
        final SubsamplingScaleImageView subsamplingImageView = view.findViewById(R.id.long_img);
        final SelectPic picture = pictures.get(position);

        // Decided from small_pic's stored width and height, so the choice of view is made before
        // any image loads.
        final boolean isLongImage = ImageCompressor.isExceedRatio(picture.small_pic.width, picture.small_pic.height);

        final String thumbnailUrl = picture.small_pic.url;
        QuqiLog.log("app", "instantiateItem: current： " + picture.currentUrl);
        QuqiLog.log("app", "instantiateItem: isNeedCheckNativeHasOrg： " + picture.isNeedCheckNativeHasOrg);
        // When the original may already be local, org_pic is first fetched as a file. On success
        // that file is shown as the original. On failure the original button is hidden, onOriginalLoadFailed
        // is reported and currentUrl is loaded instead.
        if (picture.isNeedCheckNativeHasOrg) {
            // Both callbacks return true, which tells Glide the listener handled the result, so no
            // target is notified; the follow-up loadImage call is what displays anything.
            RequestListener<File> requestListener = new RequestListener<File>() {
                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                   return onOriginalReady(resource, model, target, dataSource, isFirstResource);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    QuqiLog.log("app", "onLoadFailed: ---------------1111");
                    picture.isShowOriginBt = false;
                    if (listener != null) {
                        listener.onOriginalLoadFailed(position);
                    }

                    loadImage(picture.currentUrl, thumbnailUrl, false, imageView, subsamplingImageView, isLongImage, position);
                    return true;
                }

                // Not an override; onResourceReady forwards here, and the cached file's absolute
                // path becomes the load source with isOriginal true.
                public boolean onOriginalReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    QuqiLog.log("app", "onResourceReady: ---------------2222");
                    loadImage(resource.getAbsolutePath(), thumbnailUrl, true, imageView, subsamplingImageView, isLongImage, position);
                    return true;
                }
            };

            // onlyRetrieveFromCache makes this request succeed only when Glide's cache already
            // holds org_pic, so no download happens here. The future returned by submit is not
            // kept, which leaves the listener as the only way the outcome arrives.
            GlideHelper.getRequestManager(context)
                    .asFile()
                    .loadUrl(picture.org_pic.url)
                    .applyDontAnimate(true)
                    .applyOnlyRetrieveFromCache(true)
                    .listener(requestListener)
                    .submit();
        } else {
            // Without the cache check, the page counts as original only when currentUrl equals
            // org_pic.url; hasOrgPic is checked before org_pic is read.
            boolean isOriginal = false;
            if (picture.hasOrgPic) {
                isOriginal = picture.currentUrl.equals(picture.org_pic.url);
            }
            loadImage(picture.currentUrl, thumbnailUrl, isOriginal, imageView, subsamplingImageView, isLongImage, position);
        }

        // Exactly one of the two views is visible, and both forward taps to listener.onPageClick with
        // this page's position.
        if (isLongImage) {
            imageView.setVisibility(View.GONE);
            subsamplingImageView.setVisibility(View.VISIBLE);
            subsamplingImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPageClick(position);
                    }
                }
            });
        } else {
            subsamplingImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPageClick(position);
                    }
                }
            });
        }
        // The returned view is the page key matched by isViewFromObject and passed back to
        // destroyItem.
        container.addView(view);
        return view;
    }

    /**
     * Loads path as a Bitmap while the small picture at thumbnailUrl loads as its thumbnail, so
     * something appears before the full image arrives. The target asks for a fixed 480 by 800 size
     * whatever the screen.
     */
    public void loadImage(String path, String thumbnailUrl, boolean isOriginal, final PhotoView imageView, final SubsamplingScaleImageView subsamplingImageView,
                          final boolean isLongImage, final int index) {
        // The thumbnail builder applies fallback resource 200, which Glide shows for it when
        // thumbnailUrl is null.
        GlideHelper.getRequestManager(context)
                .asBitmap()
                .loadUrl(path)
                .thumbnail(GlideHelper.getRequestManager(context)
                        .asBitmap()
                        .loadUrl(thumbnailUrl)
                        .applyFallback(200)
                )
                .into(new SimpleTarget(480, 800) {
                    // The raw SimpleTarget passes an Object; it is cast to Bitmap, which holds
                    // because the request was built with asBitmap.
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        showBitmap((Bitmap) resource, transition);
                    }

                    // Can run twice per load, first with the thumbnail bitmap and then with the
                    // full one, each time replacing what the view shows.
                    public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                        QuqiLog.log("app", "onResourceReady: --------------3333 w:" + resource.getWidth() + " --- h:" + resource.getHeight());
                        if (isLongImage) {
                            displayLongImage(resource, subsamplingImageView);
                        } else {
                            imageView.setImageBitmap(resource);
                        }
                    }

                });

    }

    /**
     * Double-tap zoom takes 100 ms, and the minimum scale fills the view as center-crop would; the
     * state passed with the image sets scale 0, the center at the origin and no rotation.
     */
    private void displayLongImage(Bitmap resource, SubsamplingScaleImageView imageView) {
        imageView.setDoubleTapZoomDuration(100);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        imageView.setDoubleTapZoomDpi(2);

        // cachedBitmap tells the view not to recycle the bitmap, which stays owned by Glide.
        imageView.setImage(ImageSource.cachedBitmap(resource),
                new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    /**
     * Clears Glide requests tied to the page's root view before detaching it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AppRequestManager manager = GlideHelper.getRequestManager(context);
        View target = (View) object;
        manager.clear(target);
        container.removeView(target);
    }

    /**
     * Read at event time, so a listener set after pages exist still gets their taps and load
     * failures.
     */
    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // On notifyDataSetChanged every page is treated as gone and recreated.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
