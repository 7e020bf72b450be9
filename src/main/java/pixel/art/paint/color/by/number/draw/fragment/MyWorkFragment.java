/*
 * Shows the user's own artworks as two swipeable tabs, in progress and completed, with a settings
 * icon that opens AboutActivity. onCreateView inflates the layout and hands it to initViews, which
 * builds both child pages, the tab strip and the pager adapter in one pass. The adapter reads its
 * pages from the shared mData list, so that list's order fixes which page sits at which tab index.
 * Each time the fragment resumes, it records a "mywork" screen view through AnalyticsHelper.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;

public class MyWorkFragment extends Fragment  {

    private ViewPager mPager;
    /**
     * Page order matters: index 0 is the in-progress page and index 1 is the completed page,
     * matching the titles in getPageTitle.
     */
    private ArrayList<Fragment> mData = new ArrayList<>();
    private TabLayout mTab;
    private WorkPagerAdapter mAdapter;
    private WorkProgressFragment workProgressFragment;
    private WorkCompleteFragment workCompleteFragment;
    private ImageView mSettingsView;

    private void initViews(View root) {
        workCompleteFragment = new WorkCompleteFragment();
        workProgressFragment = new WorkProgressFragment();
        // onCreateView can run again when the view is recreated, and clearing here keeps the list
        // at two pages instead of growing to four.
        mData.clear();
        mData.add(workProgressFragment);
        mData.add(workCompleteFragment);
        mTab = root.findViewById(R.id.widget_tab);
        mPager = root.findViewById(R.id.vp_fragment);
        mTab.setTabMode(TabLayout.MODE_FIXED);
        mTab.addTab(mTab.newTab().setText(R.string.in_progress));
        mTab.addTab(mTab.newTab().setText(R.string.completed));
        // Child fragments are owned by this fragment's child manager. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to resumed, so a
        // page's onResume runs when it is swiped to.
        mAdapter = new WorkPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPager.setAdapter(mAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels shown come from
        // getPageTitle and stay in step with page swipes.
        mTab.setupWithViewPager(mPager);
        mSettingsView = root.findViewById(R.id.iv_settings);
        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the application context rather than from the hosting activity.
                IntentHelper.startActivity(App.getAppContext(), AboutActivity.class);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_work, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreen(App.getAppContext(), "mywork", "HomeActivity");
    }


    /**
     * Serves the prebuilt fragments in mData rather than creating new ones.
     */
    private class WorkPagerAdapter extends FragmentStatePagerAdapter {

        public WorkPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // Always two pages, filled in initViews.
            return mData.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance for a position; the state adapter calls this only
            // when it holds no fragment for that position.
            return mData.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only position 0 gets the in-progress title; any other position is labelled
            // completed.
            if (position == 0) {
                return App.getAppContext().getResources().getString(R.string.in_progress);
            } else {
                return App.getAppContext().getResources().getString(R.string.completed);
            }
        }
    }
}
