/*
 * Hosts three MediaFragment pages, built with types 1, 2 and 3, in a ViewPager under a
 * PagerSlidingTabStrip, and serves as their removal callback. Each page reports deleted file names
 * to removeCallback, which forwards them to all three pages so every page drops the same files.
 * The pages live in the fragments list, and the pager adapter serves them by position.
 */
package com.alnovel.android.smoothcam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.fragment.media.MediaFragment;
import com.alnovel.android.smoothcam.function.publictool.Style;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment implements MediaFragment.MediaRemoveCallback {
    private static final String TAG = "LibraryFragment";

    /**
     * The index in this list is the pager position, and getItem reads it directly.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        view.setBackgroundColor(Style.fragment_background_color_02);
        return view;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each page gets this fragment as its callback, so a removal on any page reaches
        // removeCallback.
        if (fragments.isEmpty()) {
            fragments.add(new MediaFragment(1, this));
            fragments.add(new MediaFragment(2, this));
            fragments.add(new MediaFragment(3, this));
        }

        // The application context is kept only for reading page titles.
        LibraryPagerAdapter adapter = new LibraryPagerAdapter(getActivity().getApplicationContext(), getChildFragmentManager());
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager_view_pager);
        viewPager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every page alive beside the shown one, so forwarded
        // removals reach all of them.
        viewPager.setOffscreenPageLimit(2);

        final PagerSlidingTabStrip page = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        page.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void removeCallback(ArrayList<String> t_filenames) {
        // Nothing is forwarded before the pages are created.
        if (fragments == null || fragments.isEmpty())
            return;
        // The pages attached to the pager, which after a restore are not the ones in fragments.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MediaFragment) {
                ((MediaFragment)fragment).removeMediaByName(t_filenames);
            }
        }
    }

    private class LibraryPagerAdapter extends FragmentPagerAdapter {
        private final Context context;

        public LibraryPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at three to match the pages added in onViewCreated.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 gets the picture title and 2 the video title, while 0 or any other
            // position falls through to the media title.
            switch (position) {
                case 1:
                    return context.getText(R.string.library_pic_title);

                case 2:
                    return context.getText(R.string.library_video_title);

                default:
                    break;
            }
            return context.getText(R.string.library_media_title);
        }
    }


}
