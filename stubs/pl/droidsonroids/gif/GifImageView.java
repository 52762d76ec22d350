/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): an ImageView that shows a
 * GIF resource as an animated GifDrawable (this folder's Java decoder) and any other image as
 * ImageView does.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException | RuntimeException notGif) {
            super.setImageResource(resId);
        }
    }
}
