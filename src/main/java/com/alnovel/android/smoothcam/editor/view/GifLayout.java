/*
 * Frame layout holding one inflated item that either plays a GIF or shows an editable text box.
 * chooseText switches between the two, and text mode wires up the touch, keyboard-action,
 * text-change and delete handlers, which report to the listener. The playback methods act on the
 * GifDrawable taken in setRes, so setRes must run before any of them. Handlers call the listener
 * without a null check, so it must be set before the text box is used.
 */
package com.alnovel.android.smoothcam.editor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovel.android.smoothcam.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 显示Gif图片和文字输入框的布局
 */

public class GifLayout extends FrameLayout {

    /**
     * Decides whether gifPause and gifStart act on the text border or on the GIF.
     */
    private boolean isChooseText = false;
    private OnEditTextClickListener listener;

    private Context context;    //上下文

    private GifDrawable gifDrawable; //Gif格式的图片
    /**
     * Root of the inflated item; all child views are looked up from it.
     */
    private View view;
    /**
     * Mirrors the text typed into editText.
     */
    private TextView tvBorder;
    private EditText editText;
    private ImageView ivDelete;
    private FrameLayout flMain;
    /**
     * Border shown while the text is being edited and hidden after the GO action.
     */
    private FrameLayout flBorder;
    private GifImageView gifImageView;


    public GifLayout(@NonNull Context context) {
        this(context, null);
    }

    public GifLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating without a parent drops the root's own layout_ attributes; addView then gives
        // it default layout params.
        view = View.inflate(context, R.layout.item_layout_animation, null);
        //初始化内部View
        this.context = context;
        editText = view.findViewById(R.id.text);
        tvBorder = view.findViewById(R.id.tv_border);
        ivDelete = view.findViewById(R.id.iv_delete);
        flMain = view.findViewById(R.id.fl_main);
        flBorder = view.findViewById(R.id.fl_border);
        gifImageView = view.findViewById(R.id.iv_animation);
        addView(view);
    }

    /**
     * 初始化文本框的点击事件
     */
    private void initTextEditor() {
        //点击事件，取消封锁边框
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Touching the text shows the cursor, border and delete icon, and tells the
                    // listener the box was clicked.
                    case MotionEvent.ACTION_DOWN:
                        editText.setCursorVisible(true);
                        flBorder.setVisibility(View.VISIBLE);
                        ivDelete.setVisibility(View.VISIBLE);
                        listener.onClick();
                        break;
                }
                // Returning false lets EditText still handle the touch itself, e.g. focus and
                // cursor placement.
                return false;
            }
        });

        //设置软件盘的确认按钮事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the GO action hides the keyboard and border and confirms the text; other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);//隐藏软键盘
                    }
                    flBorder.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    listener.onSure();
                    editText.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Called before the change with the old text; afterTextChanged then overwrites it,
                // so tvBorder ends up with the new text.
                tvBorder.setText(editText.getText().toString());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tvBorder.setText(editText.getText().toString());

            }
        });

        //删除文本框
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies the listener; removing this layout is up to the listener.
                listener.onDelete();
            }
        });
    }

    /**
     * 是否加入文本框
     *
     * @param isChooseText
     */
    public void chooseText(boolean isChooseText) {
        this.isChooseText = isChooseText;
        if (!isChooseText) {
            flMain.setVisibility(GONE);
            gifImageView.setVisibility(VISIBLE);
        } else {
            flMain.setVisibility(VISIBLE);
            gifImageView.setVisibility(GONE);
            initTextEditor();
        }
    }

    /**
     * 返回文本框的文本文字
     *
     * @return
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * 销毁当前Gif对象
     */
    public void gifDestroy() {
        // The isRecycled check makes repeated calls harmless once the drawable has been released.
        if (!gifDrawable.isRecycled()) {
            gifDrawable.stop(); //停止播放Gif
            gifDrawable.recycle();  //释放Gif对象
        }
    }

    /**
     * 暂停Gif播放
     */
    public void gifPause() {
        // In text mode, pausing locks the text box by showing its border instead of touching the
        // GIF.
        if (isChooseText) {    //如果插入了文本框，就封锁文本框
            flBorder.setVisibility(View.VISIBLE);
        } else {
            if (gifDrawable.isPlaying()) {
                gifDrawable.pause();
            }
        }
    }

    /**
     * 重新再播放一遍当前GIF
     */
    public void gifRestart() {
        // Restarts the animation from its first frame.
        gifDrawable.reset();
    }

    /**
     * 滑动Gif到指定位置
     *
     * @param time
     */
    public void gifSeekTo(int time) {
        // Seeks past the end are clamped to the duration in milliseconds; e.g. time 3500 on a 2000
        // ms GIF seeks to 2000.
        if (time > gifDrawable.getDuration()) {
            gifDrawable.seekTo(gifDrawable.getDuration());
        } else {
            gifDrawable.seekTo(time);
        }
    }


    /**
     * 开始播放Gif
     */
    public void gifStart() {
        if (isChooseText) {    //如果插入文本框，则启动边框显示
            flBorder.setVisibility(VISIBLE);
        } else {
            // A loop count of 1 makes the GIF play through once.
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
        }
    }

    public void gifTextColor(){
    }

    /**
     * 设置文本框点击事件监听器
     *
     * @param listener
     */
    public void setOnEditTextClickListener(OnEditTextClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Gif动图
     *
     * @param id
     */
    public void setRes(int id) {
        gifImageView.setImageResource(id);
        // The cast requires the resource to decode to a GifDrawable in this GifImageView.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
    }

    /**
     * 隐藏软键盘
     */
    public void setSoftKeyBoard() {
        // Same keyboard hiding as the GO action, without changing the border or cursor.
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);//隐藏软键盘
        }
    }

    /**
     * 设置文本框字体透明度
     *
     * @param value
     */
    public void setTextAlpha(float value) {
        // Alpha applies to the whole EditText view, including any background, not only the glyphs.
        editText.setAlpha(value);
    }

    /**
     * 设置文本框字体颜色
     *
     */
    public void setTextColor(int color){
        editText.setTextColor(color);
    }
    /**
     * 文本框点击事件的监听器
     */
    public interface OnEditTextClickListener {
        /**
         * 点击了文本框
         */
        void onClick();

        /**
         * 确认文本框输入内容
         */
        void onSure();

        /**
         * 删除文本框
         */
        void onDelete();
    }
}
