/*
 * Hosts a two-tab pager for the collection and the history, each shown by a CollectDetailFragment
 * set up through its "iscollect" argument. selectPage keeps the tab labels and the pager in step,
 * and is reached both from label taps and from the pager's page-selected callback. It moves the
 * pager, colours the chosen label opaque white and the other translucent. The finish image closes
 * the screen.
 */
package com.solnevik.musicrecognize.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseActivity;

public class HistoryPageActivity extends BaseActivity {


    @BindView(R.id.finish)
    ImageView finish;
    @BindView(R.id.collect_indicator)
    TextView mCollectIndicator;
    @BindView(R.id.collect_history)
    TextView mCollectHistory;
    @BindView(R.id.pager)
    ViewPager mPager;
    private Adapter adapter;
    /**
     * Starts at -1, matching no page, so the first selectPage(0) in onCreate is not skipped.
     */
    private int currentIndex = -1;
    /**
     * The same white as the selected label, with a smaller alpha byte.
     */
    private int unselectedColor = 0x66ffffff;

    private void selectPage(int index) {
        // This guard also ends the loop with the pager: setCurrentItem can fire onPageSelected,
        // which calls back here with the same index after currentIndex has already been updated
        // above.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        mPager.setCurrentItem(index);
        if (index == 0) {
            mCollectIndicator.setTextColor(0xffffffff);
            mCollectIndicator.setSelected(true);
            mCollectHistory.setTextColor(unselectedColor);
            mCollectHistory.setSelected(false);
        } else {
            mCollectIndicator.setTextColor(unselectedColor);
            mCollectIndicator.setSelected(false);
            mCollectHistory.setTextColor(0xffffffff);
            mCollectHistory.setSelected(true);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        adapter = new Adapter(getSupportFragmentManager());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.setAdapter(adapter);
        // Runs after setAdapter so the pager has pages to move to.
        selectPage(0);
    }

    class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call, and its page is carried through the arguments.
            CollectDetailFragment fragment = new CollectDetailFragment();
            Bundle bundle = new Bundle();
            // Page 0 gets iscollect true (collection) and page 1 gets false (history).
            bundle.putBoolean("iscollect", position == 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two branches of selectPage.
            return 2;
        }
    }

    @OnClick({R.id.finish, R.id.collect_indicator, R.id.collect_history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.finish:
                finish();
                break;
            case R.id.collect_indicator:
                selectPage(0);
                break;
            case R.id.collect_history:
                selectPage(1);
                break;
            default:
                break;
        }
    }
}
