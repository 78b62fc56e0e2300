/*
 * Stacks an image above a text label in a vertical LinearLayout, built in code rather than
 * inflated. Construction always creates both children and then applies any XML attributes for
 * image, text, image size, text color and text size. The public setters and getters adjust or
 * expose the same two children later.
 */
package com.prirevio.ctdialog.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirevio.ctdialog.R;
import com.prirevio.ctdialog.util.DensityUtils;

/**
 * function: 简单图片文字View
 */

public class ImageTextView extends LinearLayout {

    public TextView textView;
    public ImageView imageView;
    private Context context;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before initAttributes because initViews converts the label margin with dp2px
        // through this field.
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * 初始化属性
     * @param attrs
     */
    private void initAttributes(AttributeSet attrs) {
        initViews();
        // Without XML attributes, as when the view is created in code, the children keep their
        // defaults.
        if (attrs == null) return;

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageText);
        if (ta.hasValue(R.styleable.ImageText_itSrc)) {
            Drawable d = ta.getDrawable(R.styleable.ImageText_itSrc);
            imageView.setImageDrawable(d);
        }
        if (ta.hasValue(R.styleable.ImageText_itText)) {
            String text = ta.getString(R.styleable.ImageText_itText);
            textView.setText(text);
        }
        if (ta.hasValue(R.styleable.ImageText_imageSize)) {
            // The XML size is read in pixels, with 46 as a pixel fallback, unlike setImage, which
            // works in dp. Setting it also forces single-line, end-ellipsized text.
            int imageSize = ta.getDimensionPixelSize(R.styleable.ImageText_imageSize, 46);
            LayoutParams params = (LayoutParams) imageView.getLayoutParams(); // 图片LayoutParams
            params.width = imageSize;
            params.height = imageSize;
            imageView.setLayoutParams(params);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (ta.hasValue(R.styleable.ImageText_textColor)) {
            ColorStateList colorStateList = ta.getColorStateList(R.styleable.ImageText_textColor);
            textView.setTextColor(colorStateList);
        }
        if (ta.hasValue(R.styleable.ImageText_textSize)) {
            // Read as whole pixels and applied in pixels, so an sp value in XML arrives here
            // already scaled.
            float textSize = ta.getDimensionPixelSize(R.styleable.ImageText_textSize, (int) textView.getTextSize());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        ta.recycle();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(getContext());
        LayoutParams imgParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imgParam);
        // The children mirror the parent's pressed and selected states, so state-list drawables or
        // colors react when the whole view is touched.
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView);

        textView = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        // These edits change the same params object the label already holds, so they still take
        // effect after setLayoutParams.
        textParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = DensityUtils.dp2px(context, 5);
        textView.setTextSize(13f);
        textView.setTextColor(Color.BLACK);
        textView.setHighlightColor(Color.DKGRAY);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView);
    }

    public void setImage(Drawable drawable, int size) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // A null drawable keeps the current image, but the resize still happens; for example, a
        // size of 50 gives a 50dp square, converted to pixels for both sides.
        if (size <= 0) {
            size = 46;
        }
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = DensityUtils.dp2px(context, size);
        params.height = DensityUtils.dp2px(context, size);
        imageView.setLayoutParams(params);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int sp) {
        // The platform setTextSize(float) treats the value as sp.
        textView.setTextSize(sp);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
