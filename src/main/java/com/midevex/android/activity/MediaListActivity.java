/*
 * Shows the media of one folder in a two-page ViewPager, with a video tab and a music tab above
 * it. The folder arrives as a serialized DirectoryItem extra; its name becomes the title and its
 * path goes to the pager adapter. Tab clicks move the pager and page changes update the tab
 * highlight, so both paths end in showLeftTab and the selected tab matches the page shown.
 * mCurrentFragment follows the selected page and receives activity results when it is a
 * VideoFragment.
 */
package com.midevex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.midevex.android.R;
import com.midevex.android.adapter.MediaFilePagerAdapter;
import com.midevex.android.fragment.HomeFragment;
import com.midevex.android.fragment.VideoFragment;
import com.midevex.android.module.DirectoryItem;
import com.midevex.android.utils.L;

public class MediaListActivity extends AppCompatActivity {
    private static final String LOG_TAG = "VideoListActivity";

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.title)
    TextView titleView;

    @InjectView(R.id.tab_video)
    TextView tabVideo;
    @InjectView(R.id.tab_music)
    TextView tabMusic;

    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    private MediaFilePagerAdapter pagerAdapter;

    private DirectoryItem folderItem;
    /**
     * Set to adapter item 0 at setup and to the selected page's item on each page change;
     * onActivityResult forwards results to it.
     */
    private Fragment mCurrentFragment;

    /**
     * Sets the tab state first and then scrolls the pager; the resulting onPageSelected sets the
     * same state again.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tab_video:
                    showLeftTab(true);
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.tab_music:
                    showLeftTab(false);
                    viewPager.setCurrentItem(1, true);
                    break;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 change the highlight; any other position leaves the tabs as
            // they were.
            if (position == 0) {
                showLeftTab(true);
            } else if (position == 1) {
                showLeftTab(false);
            }
            mCurrentFragment = pagerAdapter.getItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        // Must follow setContentView, because the views are looked up in the layout just set, and
        // setupUI then uses them.
        ButterKnife.inject(this);

        // Runs before setupUI, which reads folderItem for the title and for the adapter's folder
        // path.
        getIntentExtras();
        setupUI();
    }

    private void getIntentExtras() {
        folderItem = (DirectoryItem) getIntent().getSerializableExtra(HomeFragment.INTENT_FOLDER_ITEM);
    }

    private void setupUI() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaListActivity.this.onBackPressed();
            }
        });
        // Without the extra, folderItem is null: the title keeps its layout text and the adapter
        // gets no folder path.
        if (null != folderItem) {
            titleView.setText(folderItem.getName());
        }
        tabVideo.setOnClickListener(mClickListener);
        tabMusic.setOnClickListener(mClickListener);
        // Starts on the video tab to match page 0, which the pager shows first.
        showLeftTab(true);

        pagerAdapter = new MediaFilePagerAdapter(getSupportFragmentManager(), 2, this);
        if (folderItem != null) {
            pagerAdapter.setFolderPath(folderItem.getPath());
        }
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both pages' fragments alive while the other page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        mCurrentFragment = pagerAdapter.getItem(0);
    }

    /**
     * true highlights the video tab and false the music tab; exactly one tab is selected and drawn
     * in the primary color, and the other is drawn in white.
     */
    private void showLeftTab(boolean show) {
        if (show) {
            tabVideo.setSelected(true);
            tabMusic.setSelected(false);

            tabVideo.setTextColor(getResources().getColor(R.color.colorPrimary));
            tabMusic.setTextColor(getResources().getColor(R.color.white));
        } else {
            tabVideo.setSelected(false);
            tabMusic.setSelected(true);

            tabVideo.setTextColor(getResources().getColor(R.color.white));
            tabMusic.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(LOG_TAG + " onActivityResult " + requestCode + " " + resultCode + " " + (data != null));

        // Results go only to a VideoFragment; any other current fragment gets an error log, and a
        // null one is ignored.
        if (mCurrentFragment != null) {
            if (mCurrentFragment instanceof VideoFragment) {
                ((VideoFragment) mCurrentFragment).onActivityResult(requestCode, resultCode, data);
            } else {
                L.e(LOG_TAG + " ERROR!!!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
