package com.alnovel.android.smoothcam.anim;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * The camera screen's in-picture toast: the text fades in on its TextView, stays, and fades out,
 * after which the view is gone. A new text replaces one still showing. Callable from any thread.
 */
public class ToastAnim {
    static final long FADE_MS = 200;
    static final long SHOW_MS = 1500;

    public static void toastAnimate(final TextView textView, final String text) {
        if (textView == null) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                textView.animate().cancel();
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
                textView.setAlpha(0f);
                textView.animate().alpha(1f).setStartDelay(0).setDuration(FADE_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        textView.animate().alpha(0f).setStartDelay(SHOW_MS).setDuration(FADE_MS).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                textView.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }).start();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            textView.post(show);
        }
    }
}
