/*
 * Shows the media library as three MediaFragment tabs in a ViewPager with a tab strip, and runs a
 * selection mode for deleting items. The manager button toggles `select`, swaps the button text
 * and delete icon, and broadcasts the new state as a MediaEvent over EventBus. The activity is
 * also subscribed to MediaEvent, so its own posts and those from other code reach onManagerOpen,
 * which changes the delete icon or leaves selection mode. Tabs report removed paths through
 * removeCallback, which passes them on to every MediaFragment attached to the fragment manager.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.databinding.ActivityMediaBinding;
import com.alnovel.android.smoothcam.event.MediaEvent;
import com.alnovel.android.smoothcam.fragment.media.MediaFragment;
import com.alnovel.android.smoothcam.protocol.Bangjudge;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaActivity extends BaseActivity implements MediaFragment.MediaRemoveCallback {

	private TextView tvTitle, tvManager;
	private ActivityMediaBinding binding;
	private ImageView ivDelete;
	/**
	 * True while selection mode is on; it decides whether the delete button posts a MediaEvent or
	 * closes the activity, and which way the manager button toggles next.
	 */
	private boolean select;

	/**
	 * Tabs in page order; getItem indexes this list directly, so its order must match the titles
	 * in getPageTitle (0 media, 1 picture, 2 video).
	 */
	List<Fragment> fragments = new ArrayList<>();

	private void initView() {
		tvTitle = binding.tvTitle;
		ivDelete = binding.ivDelete;
		tvManager = binding.tvManager;
		tvTitle.setText(R.string.moments);
		// Each tab gets a distinct int and this activity as its MediaRemoveCallback, so a removal
		// in any tab comes back to removeCallback.
		fragments.add(new MediaFragment(1, this));
		fragments.add(new MediaFragment(2, this));
		fragments.add(new MediaFragment(3, this));
		LibraryPagerAdapter adapter = new LibraryPagerAdapter(this, getSupportFragmentManager());
		ViewPager pager = findViewById(R.id.view_pager_view_pager);
		pager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps all three fragments alive from any page, so every
		// tab is attached when removeCallback walks the fragment manager.
		pager.setOffscreenPageLimit(2);
		PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
		// The strip reads its labels from the adapter's getPageTitle, so the adapter must be set
		// on the pager first.
		tabs.setViewPager(pager);
		// Every callback is empty, so registering this listener changes no behaviour.
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
	}

	private class LibraryPagerAdapter extends FragmentPagerAdapter {

		private final Context context;

		public LibraryPagerAdapter(Context context, FragmentManager fragmentManager) {
			super(fragmentManager);
			this.context = context;
		}

		@Override
		public final int getCount() {
			// Fixed at 3; this must not exceed the size of fragments, or getItem throws for the
			// extra position.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position 0 and any position outside 1 and 2 get the media title.
			switch (position) {
				case 1:
					return context.getText(R.string.library_pic_title);
				case 2:
					return context.getText(R.string.library_video_title);
				case 0:
				default:
					return context.getText(R.string.library_media_title);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_delete:
				// In selection mode the delete button posts MediaEvent(1) instead of closing the
				// screen.
				if (select) {
					EventBus.getDefault().post(new MediaEvent(1));
				} else {
					finish();
				}
				break;
			case R.id.tv_manager:
				// Leaving selection mode restores the manager text and back icon; entering it
				// shows cancel and the delete icon. Either way the new state is posted, and
				// because this activity subscribes to MediaEvent with POSTING, onManagerOpen runs
				// synchronously before post returns.
				if (select) {
					tvManager.setText(R.string.manager);
					ivDelete.setImageResource(R.drawable.icon_tuku_fanhui);
					select = false;
					EventBus.getDefault().post(new MediaEvent(false));

				} else {
					tvManager.setText(R.string.cancel);
					ivDelete.setImageResource(R.drawable.icon_quedingshan);
					select = true;
					EventBus.getDefault().post(new MediaEvent(true));
				}
				break;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of the
		// data-binding setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.BLACK);
		}
		//不是刘海屏的手机隐藏
		if (!Bangjudge.isbang(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Paired with unregister in onDestroy, so events stop reaching a destroyed activity.
		EventBus.getDefault().register(this);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_media);
		binding.setMedia(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * POSTING runs the handler on the poster's thread, and it touches views, so these events must
	 * be posted from the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onManagerOpen(MediaEvent event) {
		// Codes 13 and 17 only swap the delete icon. Code 5 leaves selection mode in the same way
		// as the manager button, but posts nothing. Any other code is ignored.
		if (event.getDelete() == 13) {
			ivDelete.setImageResource(R.drawable.icon_quedingshan_selelcted);
			Log.i("", "onManagerOpen: 点亮");
		} else if (event.getDelete() == 5) {
			tvManager.setText(R.string.manager);
			ivDelete.setImageResource(R.drawable.icon_tuku_fanhui);
			select = false;
		} else if (event.getDelete() == 17) {
			Log.i("", "onManagerOpen: 点暗");
			ivDelete.setImageResource(R.drawable.icon_quedingshan);
		}
	}

	@Override
	public void removeCallback(ArrayList<String> paths) {
		// Only the MediaFragment tabs attached to the pager are updated. Each tab drops the
		// removed paths from its own list.
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof MediaFragment) {
					((MediaFragment) fragment).removeMediaByName(paths);
				}
			}
		}
	}
}
