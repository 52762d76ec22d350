/*
 * Base dialog that, once created, gives its window a transparent background, ignores taps outside
 * it, and consumes every key event, so neither an outside tap nor the back key closes it.
 * Subclasses call super.onCreate before setting their own content. setDialogSize turns dp values
 * into pixels with the stored context and writes them into the window attributes.
 */
package com.alnovel.android.smoothcam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;

import utils.sys.DensityUtil;

public class BaseDialog extends Dialog {
    /**
     * Kept only so setDialogSize can convert dp to pixels.
     */
    private Context    mContext;
    
    
    public BaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        
    }
    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 去除边框
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击Dialog窗口之外区域不能关闭Dialog
        setCanceledOnTouchOutside(false);
        // 拦截所有按键，返回键也不能关闭Dialog
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode,
                                           KeyEvent event) {
                return true;
            }
        });
    }
    
    /**
     * 设置对话框的宽高
     *
     * @param w 期望的宽度
     * @param h 期望的高度
     */
    public void setDialogSize(@Dimension int w, @Dimension int h) {
        // w and h arrive in dp and are replaced by their pixel values before being stored.
        w = DensityUtil.dp2px(mContext, w);
        h = DensityUtil.dp2px(mContext, h);
        // Changing the returned attributes alone has no effect; setAttributes below applies the
        // new size to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = w;
        params.height = h;
        getWindow().setAttributes(params);
    }
}
