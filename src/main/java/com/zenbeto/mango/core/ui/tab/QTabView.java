/*
 * A text view that acts as a checkable tab, switching its text color between a normal and a
 * selected value. Settings are gathered in the nested Builder, and build() hands the builder
 * itself to the constructor. initView reads text, size, and background once. The colors are read
 * again on every state change through refreshView, so the builder stays shared with the view.
 */
package com.zenbeto.mango.core.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Checkable;

import com.zenbeto.mango.core.R;

public class QTabView extends AppCompatTextView implements Checkable {

    private boolean mChecked = false;
    private Builder builder;

    public QTabView(Context context) {
        super(context);
        // Fall back to the builder defaults so initView has something to read
        this.builder = new Builder(context);
        initView(context);
    }

    public QTabView(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        initView(context);
    }

    private void initView(Context context) {
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.height_24));
        setText(builder.content);
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
        // TextView.setTextSize(float) uses scaled pixels, so the default of 15 means 15sp.
        setTextSize(builder.textSize);
        setBackground(builder.backgroundDrawable);
        // mChecked starts false, so a new tab always shows textColorNormal.
        refreshView();
    }

    private void refreshView() {
        if (mChecked) {
            setTextColor(builder.textColorSelected);
        } else {
            setTextColor(builder.textColorNormal);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // A null drawable is ignored, so a builder without a background leaves the view's current
        // background in place.
        if (null != background) {
            // setBackground exists from API 16 on. Older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                super.setBackground(background);
            } else {
                super.setBackgroundDrawable(background);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change triggers work, so setting the same state twice neither recolors nor
        // refreshes drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshView();
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public static class Builder {

        private Context context;
        private float textSize;
        private int textColorNormal;
        private int textColorSelected;
        private String content;
        private Drawable backgroundDrawable;

        public Builder(Context context) {
            this.context = context;
            content = "";
            textSize = 15;
            textColorNormal = Color.BLACK;
            textColorSelected = Color.WHITE;
        }

        public Builder setTextColorNormal(int textColorNormal) {
            this.textColorNormal = textColorNormal;
            return this;
        }

        public Builder setTextColorSelected(int textColorSelected) {
            this.textColorSelected = textColorSelected;
            return this;
        }

        /**
         * The int size is widened to the float field, so setTextSize(18) stores 18.0f.
         */
        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        /**
         * The view keeps this builder. A color set on it after build() shows up at the next
         * checked change, but a later setContent does not.
         */
        public QTabView build() {
            return new QTabView(context, this);
        }


    }
}
