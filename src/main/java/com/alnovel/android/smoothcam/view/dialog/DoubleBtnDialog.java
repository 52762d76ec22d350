/*
 * Two-button dialog whose texts, title visibility, button labels and optional background are
 * stored by setters and applied only in onCreate, so they must be set before the dialog is first
 * shown. onCreate inflates the layout, then initView looks up the views and wires the clicks, and
 * initDate copies the stored values into the views. Setting a background resource switches to a
 * checkbox variant: the content is hidden, the title and left text turn white, and a "not show
 * again" label and an image checkbox appear. Clicks reach DialogListener; the left button
 * dismisses before notifying, and the right button notifies and then dismisses only while mDismiss
 * is true.
 */
package com.alnovel.android.smoothcam.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.alnovel.android.smoothcam.R;

public class DoubleBtnDialog extends BaseDialog {
    
    private static final String TAG = "DoubleBtnDialog";
    /**
     * Used to resolve the checkbox drawables, the background drawable and the white text color.
     */
    private final        Context mContext;
    
    /**
     * 监听器
     */
    private DialogListener      mListener;
    
    /**
     * view
     */
    private ConstraintLayout    mRootView;
    private TextView           mDialogTitleTv;
    private TextView      mDialogContentTv;
    private Button             mLeftBtn;
    private Button             mRightBtn;
    /**
     * A plain ImageView, so its checked state lives only in isChecked and is shown by swapping its
     * background.
     */
    private ImageView         mCheckBox;
    
    /**
     * 标题控件想要显示的内容文字或者引用，确保一个不为null
     */
    private int    mTitleTextRes     = -1;
    /**
     * Used only while mTitleTextRes is still -1; a title resource wins over this string.
     */
    private String mTitleTextStr;
    
    /**
     * 内容控件想要显示的内容文字或者引用，确保一个不为null
     */
    private int    mContentText      = -1;
    /**
     * Takes precedence over mContentText when both are set.
     */
    private String mContentTextStr;
    
    /**
     * 右按钮文本内容
     */
    private int     mRightBtnText     = -1;
    /**
     * 左按钮文本内容
     */
    private int     mLeftBtnText;
    /**
     * 标题内容控件是否可见，默认不可见
     */
    private boolean isTitleVisible    = false;
    /**
     * 默认右边按钮文本为空
     */
    private boolean isDefaultRightBtnText = true;
    /**
     * The left label keeps the layout's text until setLeftBtnText clears this flag.
     */
    private boolean isDefaultLeftBtnText  = true;
    /**
     * -1 means no custom background; any other value also turns on the checkbox layout in
     * setCheckBoxDialog.
     */
    private int    mRootBackgroundRes = -1;
    
    /**
     * 点击按钮后是否关闭dialog
     */
    private boolean mDismiss   = true;
    
    /**
     * 复选框是否选中
     */
    private boolean isChecked = false;
    
    /**
     * 按钮点击事件
     */
    public interface DialogListener {
        /**
         * 点击了右按钮
         */
        void onClickRightBtn();
        
        /**
         * 点击了左边按钮
         */
        void onClickLeftBtn();
        
        /**
         * Called with the new state after every toggle of the image checkbox.
         */
        void checked(boolean isChecked);
    }
    
    
    public DoubleBtnDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * view初始化
     */
    private void initView() {
        // These lookups only work after setContentView, which is why onCreate calls initView after
        // inflating the layout.
        mRootView = (ConstraintLayout) findViewById(R.id.dialog_root);
        mDialogTitleTv = (TextView) findViewById(R.id.dialog_title);
        mDialogContentTv = (TextView) findViewById(R.id.dialog_content);
        mLeftBtn = (Button) findViewById(R.id.dialog_left_btn);
        mRightBtn = (Button) findViewById(R.id.dialog_right_btn);
        mCheckBox = (ImageView) findViewById(R.id.box_not_shot_tips);
        
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先关闭Dialog再执行点击事件
                dismiss();
                mListener.onClickLeftBtn();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Unlike the left button, the listener runs first and dismissal follows only when
                // mDismiss is true, so setDismissWhenClickBtn(false) keeps the dialog open after
                // this click.
                mListener.onClickRightBtn();
                if (mDismiss) {
                    dismiss();
                }
            }
        });
        
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // isChecked starts false, so the first tap selects the box and shows
                // icon_pitch_on, and a second tap returns to icon_choose_box.
                isChecked = !isChecked;
                
                int resId;
                if (isChecked) {
                    resId = R.drawable.icon_pitch_on;
                }
                else {
                    resId = R.drawable.icon_choose_box;
                }
                mCheckBox.setBackground(ResourcesCompat.getDrawable(
                        mContext.getResources(), resId, null));
                
                // The checkbox callback is skipped when no listener was set.
                if (mListener != null) {
                    mListener.checked(isChecked);
                }
                
            }
        });
        
        // Runs after all click listeners are attached and before initDate fills in the texts.
        setCheckBoxDialog();
    }
    
    private void setCheckBoxDialog() {
        
        // -1 is the "not set" value; any real drawable id switches the whole dialog to the
        // checkbox style.
        if (mRootBackgroundRes != -1) {
            mRootView.setBackground(ResourcesCompat.getDrawable(
                    mContext.getResources(), mRootBackgroundRes, null));
            // The content view is hidden here, but initDate may still set text on it; that text is
            // never visible.
            mDialogContentTv.setVisibility(View.GONE);
            mDialogTitleTv.setTextColor(mContext.getResources()
                                                .getColor(R.color.white));
            mLeftBtn.setTextColor(mContext.getResources()
                                          .getColor(R.color.white));
            findViewById(R.id.tv_not_show_again).setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * 填充数据进去
     */
    private void initDate() {
        // The title stays hidden unless setTitleVisible(true) was called; its text is still
        // assigned below.
        if (!isTitleVisible) {
            mDialogTitleTv.setVisibility(View.GONE);
        }
        // A resource id beats a string: if both setDialogTitleTv overloads were called, the
        // resource text is shown.
        if (mTitleTextRes != -1) {
            mDialogTitleTv.setText(mTitleTextRes);
        }
        else if (mTitleTextStr != null) {
            mDialogTitleTv.setText(mTitleTextStr);
        }
        // 非默认右按钮被设置了文本，就要更改成设置的文本
        if (!isDefaultRightBtnText) {
            // The flag, not a check for -1, decides, so the layout's default label stays until
            // setRightBtnText is called.
            mRightBtn.setText(mRightBtnText);
        }
        if (!isDefaultLeftBtnText) {
            mLeftBtn.setText(mLeftBtnText);
        }
        if (mContentTextStr != null) {
            mDialogContentTv.setText(mContentTextStr);
        }
        // With both content setters used, the string wins because this branch requires
        // mContentTextStr to be null.
        if (mContentTextStr == null && mContentText != -1) {
            mDialogContentTv.setText(mContentText);
        }
        
        
    }
    
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_double_btn_dialog);
        initView();
        initDate();
    }
    
    /**
     * Besides the background, a non -1 value changes the layout, hiding the content and showing
     * the checkbox.
     */
    public void setBackground(@DrawableRes int res) {
        mRootBackgroundRes = res;
    }
    
    /**
     * 设置对话框标题控件显示引用
     *
     * @param res 字符串引用
     */
    public void setDialogTitleTv(int res) {
        mTitleTextRes = res;
    }
    
    /**
     * 设置对话框标题控件显示文本
     *
     * @param content 控件内容
     */
    public void setDialogTitleTv(String content) {
        mTitleTextStr = content;
    }
    
    /**
     * 设置对话框内容控件显示引用
     *
     * @param res 字符串引用
     */
    public void setDialogContentTv(int res) {
        mContentText = res;
    }
    
    public void setDialogContentTv(String contentTv) {
        mContentTextStr = contentTv;
    }
    
    /**
     * 设置标题控件是否可见
     */
    public void setTitleVisible(boolean visible) {
        // Read only in initDate, so a change after the first show has no effect.
        isTitleVisible = visible;
    }
    
    /**
     * 设置右按钮文本
     */
    public void setRightBtnText(@StringRes int resId) {
        isDefaultRightBtnText = false;
        mRightBtnText = resId;
    }
    
    /**
     * 设置左按钮文本
     */
    public void setLeftBtnText(@StringRes int resId) {
        isDefaultLeftBtnText = false;
        mLeftBtnText = resId;
    }
    
    /**
     * 设置接口监听器
     */
    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }
    
    /**
     * 是否有关闭Dialog，默认会在按钮的事件后关闭dialog
     */
    public void setDismissWhenClickBtn(boolean isDismiss) {
        // Only the right button honours this; the left button always dismisses.
        this.mDismiss = isDismiss;
    }
    
}
