/*
 * Title bar built from an inflated layout: a left icon, a centred title, two right icons and a
 * right text, plus a background container and a bottom divider. The two-argument constructor
 * inflates the layout, finds the children in initView, then applies the XML attributes. Click
 * handlers are wired once in initView and read the listener fields at click time, so listeners can
 * be set or replaced at any point after construction. The left icon, the second right icon and the
 * right text all report through OnTitleViewClickListener, while the first right icon has its own
 * listener.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.smoothcam.R;

/**
 * 自定义title
 */
public class TitleBarView extends RelativeLayout{

    private static final String TAG = "TitleBarView";
    private TextView        mCenterTitleTv; //中间的标题
    private ImageView       mLeftIv, mRightIv1, mRightIv2; //左侧、右侧的图片
    private TextView mRightTv; //右侧文字
    /**
     * Receives left-icon, second-right-icon and right-text clicks; while null, those clicks do
     * nothing.
     */
    private OnTitleViewClickListener mClick;
    /**
     * Receives clicks from the first right icon only; while null, its clicks do nothing.
     */
    private OnTitleViewRightImg1ClickListener mRightImg1Listener;
    /**
     * Inner container that the background-colour attribute paints, instead of this view itself.
     */
    private RelativeLayout rl;
    private View bottomLine;

    /**
     * 左侧、右侧第二个
     */
    public interface OnTitleViewClickListener {
        /**
         * 左侧按钮点击
         */
        void leftClick();

        /**
         * 右侧第二个点击
         */
        void rightImg2Click();

    }

    /**
     * 右侧第一个icon
     */
    public interface OnTitleViewRightImg1ClickListener {
        /**
         * 右侧第一个icon点击
         */
        void rightImg1Click();
    }

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view itself, so the layout's children become children of the bar;
        // this must run before initView and before any attribute is applied.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this); //加载布局
        initView();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // The count covers only attributes actually given for this view, so any attribute left out
        // keeps the layout's own value.
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                // Case numbers are positions in the TitleBarView styleable array, not attribute
                // ids, so reordering that declaration changes which branch each attribute reaches.
                case 2: //中间标题
                    mCenterTitleTv.setText(ta.getString(index));
                    break;
                case 3: //中间标题颜色
                    mCenterTitleTv.setTextColor(ta.getColor(index, getResources().getColor(R.color.black)));
                    break;
                case 4: //中间标题尺寸
                    // getDimension already returns pixels, hence COMPLEX_UNIT_PX; the fallback 18
                    // is likewise taken as 18 px, not 18 sp.
                    mCenterTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(index, 18));
                    break;
                case 5: //左侧图片
                    // A fallback id of 0 is passed straight to setImageResource.
                    mLeftIv.setImageResource(ta.getResourceId(index, 0));
                    break;
                case 6: //左侧是否可见
                    if (ta.getBoolean(index, true)) {
                        mLeftIv.setVisibility(VISIBLE);
                    } else {
                        mLeftIv.setVisibility(GONE);
                    }
                    break;
                case 7: //右侧第一个icon图片
                    mRightIv1.setImageResource(ta.getResourceId(index, 0));
                    break;
                case 8: //右侧第一个icon是否可见
                    // Fallbacks differ: the left icon and the right text default to visible, both
                    // right icons default to hidden.
                    if (ta.getBoolean(index, false)) {
                        mRightIv1.setVisibility(VISIBLE);
                    } else {
                        mRightIv1.setVisibility(GONE);
                    }
                    break;
                case 9: //右侧第二个图标
                    mRightIv2.setImageResource(ta.getResourceId(index, 0));
                    break;
                case 10: //右侧第二个图标  是否可见
                    if (ta.getBoolean(index, false)) {
                        mRightIv2.setVisibility(VISIBLE);
                    } else {
                        mRightIv2.setVisibility(GONE);
                    }
                    break;
                case 11: //右侧第三个文字
                    mRightTv.setText(ta.getString(index));
                    break;
                case 12: //右侧第三个文字颜色
                    mRightTv.setTextColor(ta.getColor(index, getResources().getColor(R.color.black)));
                    break;
                case 13: //右侧第三个文字尺寸
                    mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(index, 16));
                    break;
                case 14: //右侧第三个文字是否可见
                    if (ta.getBoolean(index, true)) {
                        mRightTv.setVisibility(VISIBLE);
                    } else {
                        mRightTv.setVisibility(GONE);
                    }
                    break;
                case 0: //背景颜色
                    // The fallback is opaque white.
                    rl.setBackgroundColor(ta.getColor(index,0xFFFFFFFF));
                    break;
                case 1: //底部分割线颜色
                    bottomLine.setBackgroundColor(ta.getColor(index, Color.parseColor("#e0e0e0")));
                    break;
            }
        }
        // Releases the typed array, which must not be read after this.
        ta.recycle();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 初始化布局
     */
    private void initView() {
        // These lookups only work after inflation; each id must exist in view_title_bar.
        mLeftIv = (ImageView) findViewById(R.id.left_img);
        mCenterTitleTv = (TextView) findViewById(R.id.center_title);
        mRightIv1 = (ImageView) findViewById(R.id.right_img_1);
        mRightIv2 = (ImageView) findViewById(R.id.right_img_2);
        mRightTv = (TextView) findViewById(R.id.right_text);
        rl = (RelativeLayout) findViewById(R.id.rl);
        bottomLine = findViewById(R.id.bottom_line);

        mLeftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClick != null) {
                    mClick.leftClick();
                }
            }
        });

        // The right text fires the same rightImg2Click callback as the second right icon, so one
        // listener cannot tell the two apart.
        mRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClick != null) {
                    mClick.rightImg2Click();
                }
            }
        });

        mRightIv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightImg1Listener != null) {
                    mRightImg1Listener.rightImg1Click();
                }
            }
        });

        mRightIv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClick != null) {
                    mClick.rightImg2Click();
                }
            }
        });

    }

    /**
     * 设置中间标题
     */
    public void setCenterTitleTv(String leftTv) {
        // Null or empty input is ignored, so this method cannot clear the title.
        if (!TextUtils.isEmpty(leftTv)) {
            mCenterTitleTv.setText(leftTv);
        }
    }

    /**
     * 左侧是否可见
     */
    public void setLeftIvVisibility(boolean visible) {
        // Hiding uses GONE, so the icon gives up its space and siblings positioned relative to it
        // may move.
        mLeftIv.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置监听右侧第一个图片点击
     */
    public void setOnRightImg1Click(OnTitleViewRightImg1ClickListener click) {
        mRightImg1Listener = click;
    }

    /**
     * 设置监听左侧第一个、右侧第二个图片及右侧文字点击
     */
    public void setOnTitleViewListener(OnTitleViewClickListener click) {
        mClick = click;
    }

    /**
     * 右侧第一个图片是否显示
     */
    public void setRightIv1Visibility(boolean visible) {
        mRightIv1.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 右侧第二个图片是否显示
     */
    public void setRightIv2Visibility(boolean visible) {
        mRightIv2.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 右侧第二个控件的图片
     */
    public void setRightIvResource(int localOrNetImageRes) {
        // Changes the second right icon, not the first; the argument must be a drawable resource
        // id.
        mRightIv2.setImageResource(localOrNetImageRes);
    }

    /**
     * 设置右侧第三个文字
     */
    public void setRightText(String rightText) {
        // Null or empty input is ignored, leaving the current text in place.
        if (!TextUtils.isEmpty(rightText)) {
            mRightTv.setText(rightText);
        }
    }

    /**
     * 右侧第三个文字是否可见
     */
    public void setRightTvVisibility(boolean visible) {
        // Uses GONE when hidden, like the other visibility setters.
        mRightTv.setVisibility(visible ? VISIBLE : GONE);
    }

}
