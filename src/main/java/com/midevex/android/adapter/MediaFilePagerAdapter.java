/*
 * Supplies the fragments for a two-tab pager: position 0 is the video list and position 1 the
 * music list. Each is given the current folder path in its arguments under INTENT_FOLDER_PATH.
 * setFolderPath must be called before the pager asks for its fragments, because getItem reads the
 * path only when it creates one.
 */
package com.midevex.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.midevex.android.fragment.MusicFragment;
import com.midevex.android.fragment.VideoFragment;

/**
 * MediaFilePagerAdapter is a pager adapter for the video and music tabs.
 */
public class MediaFilePagerAdapter extends FragmentPagerAdapter {
    /**
     * Argument key under which the folder path is stored in each fragment's bundle.
     */
    public static final String INTENT_FOLDER_PATH = "INTENT_FOLDER_PATH";
    private int numTabs;
    private String folderPath;
    private Activity mActivity;

    public MediaFilePagerAdapter(FragmentManager fm, int numberOfTabs, Activity activity) {
        super(fm);
        this.numTabs = numberOfTabs;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return numTabs;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public Fragment getItem(int tabPosition) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Only positions 0 and 1 produce a fragment; any other position yields null.
        switch (tabPosition) {
            case 0:
                fragment = Fragment.instantiate(mActivity, VideoFragment.class.getName());
                bundle.putString(INTENT_FOLDER_PATH, folderPath);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = Fragment.instantiate(mActivity, MusicFragment.class.getName());
                bundle.putString(INTENT_FOLDER_PATH, folderPath);
                fragment.setArguments(bundle);
                break;
        }

        return fragment;
    }
}
