/*
 * Permission-request dialog built like the two-button dialog but with one text view: the stored
 * title and content values both go into dialog_content during onCreate, so the setters take effect
 * only before the first show. initView looks up that view and two buttons and wires the buttons to
 * this class's own DialogListener. The left button dismisses and then notifies; the right button
 * notifies and then dismisses only while mDismiss is true. Because the content is written after
 * the title, content text replaces any title text.
 */
package com.alnovel.android.smoothcam.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.alnovel.android.smoothcam.R;

/**
 * 自定义消息提示框Dialog
 *
 * 设置完成之后要调用Dialog的方法show()展示出来
 * 默认点击Dialog外部不会消失，点击右边按钮后Dialog会消失，可通过setDismissWhenClickBtn(false)关闭此行为
 */

public class RequestPermissionDialog extends BaseDialog {
    
    private static final String TAG = "DoubleBtnDialog";
    private final        Context mContext;
    
    /**
     * 监听器
     */
    private DialogListener      mListener;
    
    /**
     * view
     */
    private TextView      mDialogContentTv;
    /**
     * Left button; its click always dismisses before notifying the listener.
     */
    private Button             mLeftBtn;
    private Button             mRightBtn;
    
    /**
     * 标题控件想要显示的内容文字或者引用，确保一个不为null
     */
    private int    mTitleTextRes     = -1;
    /**
     * Used only while mTitleTextRes is -1, and written into the content view, not a separate
     * title.
     */
    private String mTitleTextStr;
    
    /**
     * 内容控件想要显示的内容文字或者引用，确保一个不为null
     */
    private int    mContentText      = -1;
    /**
     * Takes precedence over mContentText and, being applied last, over any title text too.
     */
    private String mContentTextStr;
    
    /**
     * 右按钮文本内容
     */
    private int     mRightBtnText         = -1;
    /**
     * 左按钮文本内容
     */
    private int     mLeftBtnText;
    /**
     * 默认右边按钮文本为空
     */
    private boolean isDefaultRightBtnText = true;
    /**
     * The left label keeps the layout's text until setLeftBtnText clears this flag.
     */
    private boolean isDefaultLeftBtnText  = true;
    
    /**
     * 点击按钮后是否关闭dialog
     */
    private boolean mDismiss = true;
    
    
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
    }
    
    
    /**
     * Uses the default theme; the views exist only once onCreate has run on the first show.
     */
    public RequestPermissionDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * view初始化
     */
    private void initView() {
        // This layout has no separate title view, so the title values are shown in this content
        // view.
        mDialogContentTv = (TextView) findViewById(R.id.dialog_content);
        mLeftBtn = (Button) findViewById(R.id.dialog_left_btn);
        mRightBtn = (Button) findViewById(R.id.dialog_right_btn);
        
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
                // The listener runs before the optional dismissal, so
                // setDismissWhenClickBtn(false) leaves the dialog open after this click.
                mListener.onClickRightBtn();
                if (mDismiss) {
                    dismiss();
                }
            }
        });
    }
    
    
    /**
     * 填充数据进去
     */
    private void initDate() {
        // Only the resource branch forces the view VISIBLE; the string branch leaves its layout
        // visibility as it is.
        if (mTitleTextRes != -1) {
            mDialogContentTv.setVisibility(View.VISIBLE);
            mDialogContentTv.setText(mTitleTextRes);
        }
        else if (mTitleTextStr != null) {
            mDialogContentTv.setText(mTitleTextStr);
        }
        // 非默认右按钮被设置了文本，就要更改成设置的文本
        if (!isDefaultRightBtnText) {
            mRightBtn.setText(mRightBtnText);
        }
        if (!isDefaultLeftBtnText) {
            mLeftBtn.setText(mLeftBtnText);
        }
        // Written after the title, so for example setDialogTitleTv(R.string.x) together with
        // setDialogContentTv("y") ends up showing "y".
        if (mContentTextStr != null) {
            mDialogContentTv.setText(mContentTextStr);
        }
        // The content resource is used only when no content string was given.
        if (mContentTextStr == null && mContentText != -1) {
            mDialogContentTv.setText(mContentText);
        }
    }
    
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls need this layout.
        setContentView(R.layout.dialog_permission_request);
        initView();
        initDate();
    }
    
    
    /**
     * 设置对话框标题控件显示引用
     *
     * @param res 字符串引用
     */
    public void setDialogTitleTv(int res) {
        // Despite the name, this text appears in the content view and can be replaced by content
        // text.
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
