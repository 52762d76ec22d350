/*
 * Shrinks each page by its distance from the centre. A page at position 0 keeps full size, one at
 * ±0.5 is half size, and one at ±1 shrinks to nothing.
 */
package com.alnovel.android.smoothcam.view;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomPageTransformer  implements ViewPager.PageTransformer{

    private ViewPager viewPager;

   public CustomPageTransformer(Context context) {

    }
    @Override
    public void transformPage(View view,  float position) {
       // The parent pager is looked up once, on the first page transformed.
       if (viewPager==null){
          viewPager= (ViewPager) view.getParent();
        }
        view.setScaleY(1 - Math.abs(position));
        view.setScaleX(1 - Math.abs(position));

    }


}
