/*
 * Supplies a ViewPager with image pages that seem endless. The page count is reported as
 * Integer.MAX_VALUE, and each position shows one of the first three image resources, chosen by
 * position % 3. The list therefore needs at least three entries.
 */
package com.alnovel.android.smoothcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.alnovel.android.smoothcam.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSwitchAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private List<Integer> allImages=new ArrayList<>();

    public DeviceSwitchAdapter(Context context, List<Integer> images) {
        mLayoutInflater = LayoutInflater.from(context);
       this.allImages=images;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page object is the inflated ImageView itself, so destroyItem removes that object
        // and isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) mLayoutInflater.inflate(R.layout.device_switch_item, container, false);
        imageView.setImageResource(allImages.get(position%3));

        container.addView(imageView);
        imageView.setTag(position);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
