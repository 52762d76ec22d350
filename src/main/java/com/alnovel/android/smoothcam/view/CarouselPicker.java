package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Horizontal wheel of text values (manual exposure, ISO, scene, ...; moving time-lapse stop time
 * and speed). The current item sits in the middle with VISIBLE_ITEMS shown at once; swiping or
 * tapping an item selects it (ViewPager page listeners report it).
 */
public class CarouselPicker extends ViewPager {
    static final int VISIBLE_ITEMS = 5;

    public CarouselPicker(@NonNull Context context) {
        this(context, null);
    }

    public CarouselPicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setClipChildren(false);
        setOffscreenPageLimit(VISIBLE_ITEMS);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each page is one fifth of the width; the padding on both sides keeps the current one
        // in the middle with its neighbours drawn beside it.
        int side = w * (VISIBLE_ITEMS - 1) / (2 * VISIBLE_ITEMS);
        setPadding(side, 0, side, 0);
    }

    /**
     * One value of the wheel. Its TextView exists once the item is in an adapter.
     */
    public static class TextItem {
        private final String text;
        private final int textSize;
        private TextView textView;

        /**
         * @param textSize size step of the text, 3 sp each
         */
        public TextItem(String text, int textSize) {
            this.text = text;
            this.textSize = textSize;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    public static class CarouselViewAdapter extends PagerAdapter {
        private final List<TextItem> items;

        /**
         * @param background drawable of each item, 0 for none
         */
        public CarouselViewAdapter(Context context, List<TextItem> items, int background) {
            this.items = items;
            for (TextItem item : items) {
                TextView textView = new TextView(context);
                textView.setText(item.text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize * 3);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                if (background != 0) textView.setBackgroundResource(background);
                item.textView = textView;
            }
        }

        public List<TextItem> getList() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            TextView textView = items.get(position).textView;
            if (textView.getParent() != null) {
                ((ViewGroup) textView.getParent()).removeView(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container instanceof ViewPager) {
                        ((ViewPager) container).setCurrentItem(position);
                    }
                }
            });
            container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return textView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
