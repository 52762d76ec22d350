/*
 * Shows a list built by MyAdapter and can swap it for a SettingFragment: the setting menu item
 * hides the list and puts the settings into a child container, and the close item removes them and
 * shows the list again. The root view is stored in onViewCreated because the menu handler looks up
 * the list container through it.
 */
package com.alnovel.android.smoothcam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.MyAdapter;
import com.alnovel.android.smoothcam.fragment.setting.SettingFragment;
import com.alnovel.android.smoothcam.function.publictool.Style;

public class MyFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * Created once in onCreate and reused each time the settings are shown.
     */
    private SettingFragment settingFragment;
    private View view;

    static {
        // Runs once when the class loads, letting AppCompat load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rl_my);
        MyAdapter adapter = new MyAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With false, the host does not call the menu callbacks below unless this is later set to
        // true.
        setHasOptionsMenu(false);
        settingFragment = new SettingFragment();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.setting, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ViewGroup rl = view.findViewById(R.id.rl_recycle);
        // Only the list container gets the shared background color.
        rl.setBackgroundColor(Style.fragment_background_color_03);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentTransaction transaction;
        switch (item.getItemId()) {
            case R.id.setting:
                // Relies on view, which is set in onViewCreated; the list is hidden before the
                // settings replace the container's contents.
                view.findViewById(R.id.rl_recycle).setVisibility(View.GONE);
                transaction = getChildFragmentManager().beginTransaction()
                        .replace(R.id.setting_container, settingFragment);
                transaction.commit();
                break;
            case R.id.close:
                view.findViewById(R.id.rl_recycle).setVisibility(View.VISIBLE);
                transaction = getChildFragmentManager().beginTransaction().remove(settingFragment);
                transaction.commit();
                break;
        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        initView(view);

    }
}
