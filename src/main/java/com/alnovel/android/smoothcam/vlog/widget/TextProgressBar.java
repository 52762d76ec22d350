/*
 * A ProgressBar with a text label over it. The label and the corner style come from XML
 * attributes. The selected state is stored on the inner ProgressBar, and each change is reported
 * to an optional listener.
 */
package com.alnovel.android.smoothcam.vlog.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

public class TextProgressBar extends FrameLayout {

    public static final int RADIUS_TYPE_NO = 0;
    public static final int RADIUS_TYPE_START = 1;
    public static final int RADIUS_TYPE_END = 2;

    private Context mContext;
    private Drawable drawable;
    private ProgressBar progressBar;
    private OnSelectedListener selectedListener;

    public TextProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        inflate(context, R.layout.text_progressbar, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        // Indexes 0 and 1 follow the order of the TextProgressBar styleable. Radius type defaults
        // to RADIUS_TYPE_NO. The TypedArray is recycled right after these reads.
        int radiusType = ta.getInt(0, RADIUS_TYPE_NO);
        String content = ta.getString(1);
        ta.recycle();

        ((TextView) findViewById(R.id.tv)).setText(content);
        drawable = null;
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        setRadiusType(radiusType);
    }

    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public boolean isSelected() {
        return progressBar.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        progressBar.setSelected(selected);
        if (selectedListener != null)
            selectedListener.onSelectChange(selected);
    }

    /**
     * 设置进度
     **/
    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    /**
     * 设置圆角类型
     *
     * @param type 0-矩形，1-带左端弧度，2-带右端弧度
     */
    public void setRadiusType(int type) {
        // Each known type loads its selector drawable. Any other value leaves drawable as it was,
        // so the previous one, null on the constructor's first call, is applied again.
        switch (type) {
            case RADIUS_TYPE_NO:
                drawable = mContext.getDrawable(R.drawable.text_progressbar_rect_selector);
                break;
            case RADIUS_TYPE_START:
                drawable = mContext.getDrawable(R.drawable.text_progressbar_left_selector);
                break;
            case RADIUS_TYPE_END:
                drawable = mContext.getDrawable(R.drawable.text_progressbar_right_selector);
                break;
        }
        progressBar.setProgressDrawable(drawable);
    }

    public interface OnSelectedListener {
        void onSelectChange(boolean selected);
    }
}
